package com.fenvozo.view

import android.content.Context

/**
 * Fetches a list of [ViewRequest] for the event/news popup.
 */
internal class FetchPopupRunnable(private val context: Context, private val callback: ViewRequestListCallback): () -> Unit {
	
	/**
	 * The delegate forwards results unchanged; this only defers the fetch into a task.
	 */
	override fun invoke() {
		View.doFetchEventNewsPopup(context, ViewRequestListDelegate(callback))
	}
}
