package com.fenvozo.auth.ui

import android.widget.ImageView

/** Binding adapter of the layouts: an image given by its resource id. */
object LinkBindingAdapter {
    @JvmStatic
    fun setImageViewResource(view: ImageView, resId: Int) {
        view.setImageResource(resId)
    }
}
