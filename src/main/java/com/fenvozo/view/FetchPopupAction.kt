/*
 * Runs a popup fetch. With no popup id it fetches the opening popup; with an id it fetches the
 * manual popup for that id. Either way the callback is wrapped before it is passed on.
 */
package com.fenvozo.view

import android.content.Context

import com.fenvozo.base.result.Result

class FetchPopupAction(
    private val context: Context,
    private val popupId: Int?,
    private val callback: (Result, List<ViewRequest>) -> Unit
) : () -> Unit {

    override fun invoke() {
        // A null id picks the opening-popup fetch. Any non-null id, including zero, picks the
        // manual fetch.
        if (popupId == null) {
            View.doFetchOpeningPopup(
                context,
                ViewRequestListCallbackHandler(callback)
            )
        } else {
            View.doFetchManualPopup(
                context,
                popupId,
                ManualPopupResultForwarder(callback)
            )
        }
    }
}
