/*
 * Holds a result-and-map callback with a fixed result and map, and delivers both when invoked
 * without arguments.
 */
package com.fenvozo.view

import com.fenvozo.base.result.Result

class ResultMapNotifier(
    private val callback: (Result, Map<String, String>) -> Unit,
    private val result: Result,
    private val map: Map<String, String>
) : () -> Unit {

    override fun invoke() {
        callback(result, map)
    }
}
