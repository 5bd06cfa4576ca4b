package com.fenvozo.auth

import com.fenvozo.base.result.Result

/**
 * Holds a result so the callback can run later as a no-argument task.
 */
internal class ResultCallbackRunner(
    private val callback: (Result) -> Unit,
    private val result: Result
) : () -> Unit {

    override fun invoke() {
        callback(result)
    }
}
