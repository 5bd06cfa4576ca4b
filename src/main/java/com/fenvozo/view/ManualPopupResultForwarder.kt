/*
 * Wraps a callback that takes a result and view requests, and forwards both arguments to it
 * unchanged.
 */
package com.fenvozo.view

import com.fenvozo.base.result.Result

class ManualPopupResultForwarder(
    private val callback: (Result, List<ViewRequest>) -> Unit
) : (Result, List<ViewRequest>) -> Unit {

    override fun invoke(result: Result, viewRequests: List<ViewRequest>) {
        callback(result, viewRequests)
    }
}
