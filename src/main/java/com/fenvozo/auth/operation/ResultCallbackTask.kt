/*
 * Binds a listener to one fixed result as a no-argument function for posting to a thread.
 */
package com.fenvozo.auth.operation

import com.fenvozo.base.result.Result

class ResultCallbackTask(
    private val listener: (Result) -> Unit,
    private val result: Result,
) : () -> Unit {
    override fun invoke() {
        listener(result)
    }
}
