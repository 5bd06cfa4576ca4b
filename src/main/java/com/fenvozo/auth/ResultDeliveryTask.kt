package com.fenvozo.auth

import com.fenvozo.base.result.Result

/**
 * Binds a result to its callback so delivery can run later as a task.
 */
internal class ResultDeliveryTask(
    private val callback: (result: Result) -> Unit,
    private val result: Result
) : () -> Unit {
    override fun invoke() {
        callback(result)
    }
}
