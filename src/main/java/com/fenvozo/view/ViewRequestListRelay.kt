/*
 * Forwards each call, with the same result and request list, to the wrapped callback.
 */
package com.fenvozo.view

import com.fenvozo.base.result.Result

internal class ViewRequestListRelay(private val callback: ViewRequestListCallback): ViewRequestListCallback {

	override fun invoke(result: Result, viewRequests: List<ViewRequest>) {
		callback(result, viewRequests)
	}
}
