/*
 * Applies the built-in close-button template background to a view and sets its localized
 * accessibility description.
 */
package com.fenvozo.view

class CloseButtonStyle(private val view: android.view.View) : () -> Unit {

    override fun invoke() {
        view.setBackgroundResource(R.drawable.stove_view_close_button_template_1)
        view.contentDescription =
            Utils.getString(view.context, "stove_view_close_button")
    }
}
