/*
 * Captures a result and a request list, so that a later invocation delivers both to the callback.
 */
package com.fenvozo.view

import com.fenvozo.base.result.Result

internal class ResultListRunnable(private val callback: ViewRequestListCallback,  private val result: Result, private val requests: List<ViewRequest>): () -> Unit {
	
	override fun invoke() {
		callback(result, requests)
	}
}
