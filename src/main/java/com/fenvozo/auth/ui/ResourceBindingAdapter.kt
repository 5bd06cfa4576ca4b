package com.fenvozo.auth.ui

import android.widget.TextView

/** Binding adapter of the layouts: a text given by its string name, in the SDK's language. */
object ResourceBindingAdapter {
    @JvmStatic
    fun setStoveText(view: TextView, key: String, vararg args: Any?) {
        view.text = Utils.getString(view.context, key, *args)
    }
}
