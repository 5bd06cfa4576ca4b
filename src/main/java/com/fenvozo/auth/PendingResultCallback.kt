package com.fenvozo.auth

import com.fenvozo.base.result.Result

/**
 * Binds a result to a callback for a later call with no arguments.
 */
class PendingResultCallback(
    val callback: (Result) -> Unit,
    val result: Result
) : () -> Unit {
    override fun invoke() {
        callback(result)
    }
}
