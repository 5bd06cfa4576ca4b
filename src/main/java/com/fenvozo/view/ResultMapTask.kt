/*
 * Packages a result-and-map callback and its arguments as a no-argument task that delivers both
 * when run.
 */
package com.fenvozo.view

import com.fenvozo.base.result.Result

class ResultMapTask(
    private val callback: (Result, Map<String, String>) -> Unit,
    private val result: Result,
    private val map: Map<String, String>
) : () -> Unit {

    override fun invoke() {
        callback(result, map)
    }
}
