/*
 * Captures a result-and-map callback with its arguments, and calls it with that same result and
 * map on invocation.
 */
package com.fenvozo.view

import com.fenvozo.base.result.Result

class ResultMapDispatcher(
    private val callback: (Result, Map<String, String>) -> Unit,
    private val result: Result,
    private val map: Map<String, String>
) : () -> Unit {

    override fun invoke() {
        callback(result, map)
    }
}
