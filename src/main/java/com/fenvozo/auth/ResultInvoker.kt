package com.fenvozo.auth

import com.fenvozo.base.result.Result

/**
 * Captures a result so a later call with no arguments can deliver it.
 */
class ResultInvoker(
    val callback: (Result) -> Unit,
    val result: Result
) : () -> Unit {
    override fun invoke() {
        callback(result)
    }
}
