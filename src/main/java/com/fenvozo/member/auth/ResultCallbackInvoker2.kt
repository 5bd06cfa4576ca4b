package com.fenvozo.member.auth

import com.fenvozo.base.result.Result

/**
 * Holds a result so it can be delivered later by a no-argument call.
 */
class ResultCallbackInvoker2(
    private val callback: (Result) -> Unit,
    private val result: Result
) : () -> Unit {
    override fun invoke() {
        callback(result)
    }
}
