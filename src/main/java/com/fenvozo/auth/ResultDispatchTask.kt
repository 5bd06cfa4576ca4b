package com.fenvozo.auth

import com.fenvozo.base.result.Result

class ResultDispatchTask(
    private val callback: (Result) -> Unit,
    private val result: Result
) : () -> Unit {
    /**
     * Delivers the captured result to the callback when the task runs.
     */
    override fun invoke() = callback(result)
}
