/*
 * Holds a result callback and a fixed result, and delivers that result when invoked with no
 * arguments.
 */
package com.fenvozo.view

import com.fenvozo.base.result.Result

class ResultCallbackInvoker(
    private val callback: (Result) -> Unit,
    private val result: Result
) : () -> Unit {

    override fun invoke() {
        callback(result)
    }
}
