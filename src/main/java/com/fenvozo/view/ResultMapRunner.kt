/*
 * Stores a callback with a result and map, and runs the callback with exactly those values when
 * invoked.
 */
package com.fenvozo.view

import com.fenvozo.base.result.Result

class ResultMapRunner(
    private val callback: (Result, Map<String, String>) -> Unit,
    private val result: Result,
    private val map: Map<String, String>
) : () -> Unit {

    override fun invoke() {
        callback(result, map)
    }
}
