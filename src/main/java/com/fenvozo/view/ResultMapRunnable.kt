/*
 * Stores a result and a header map until invoked, then passes both unchanged to the given
 * callback.
 */
package com.fenvozo.view

import com.fenvozo.base.result.Result

internal class ResultMapRunnable(private val callback: (Result, Map<String, String>) -> Unit, private val result: Result, private val headers: Map<String, String>): () -> Unit {
	
	override fun invoke() {
		callback(result, headers)
	}
}
