/*
 * Binds a result and map to a callback, so that a no-argument invocation forwards both unchanged.
 */
package com.fenvozo.view

import com.fenvozo.base.result.Result

class ResultMapInvoker(
    private val callback: (Result, Map<String, String>) -> Unit,
    private val result: Result,
    private val map: Map<String, String>
) : () -> Unit {

    override fun invoke() {
        callback(result, map)
    }
}
