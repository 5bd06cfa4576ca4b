package com.fenvozo.auth

import com.fenvozo.base.result.Result

/**
 * Binds a fixed result to a callback so it can run later as a plain task.
 */
internal class FixedResultTask(
    private val callback: (Result) -> Unit,
    private val result: Result
) : () -> Unit {
    override fun invoke() {
        callback(result)
    }
}
