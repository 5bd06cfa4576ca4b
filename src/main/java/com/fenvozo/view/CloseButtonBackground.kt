/*
 * Gives a view a close-button look from two bitmaps. A state list shows the pressed bitmap while
 * the view is pressed and the normal bitmap otherwise. A localized accessibility description is
 * also set.
 */
package com.fenvozo.view

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet

class CloseButtonBackground(
    private val view: android.view.View,
    private val pressedBitmap: Bitmap,
    private val normalBitmap: Bitmap
) : () -> Unit {

    override fun invoke() {
        val backgroundDrawable = StateListDrawable()
        backgroundDrawable.addState(
            intArrayOf(android.R.attr.state_pressed),
            BitmapDrawable(view.resources, pressedBitmap)
        )
        // States are matched in the order they are added, so the wildcard must come after the
        // pressed state or it would always win.
        backgroundDrawable.addState(
            StateSet.WILD_CARD,
            BitmapDrawable(view.resources, normalBitmap)
        )
        view.background = backgroundDrawable
        view.contentDescription = Utils.getString(view.context, "stove_view_close_button_custom")
    }
}
