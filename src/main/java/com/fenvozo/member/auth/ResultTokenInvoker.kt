/*
 * Captures a result and a possibly null token, and delivers both to the callback on each
 * invocation.
 */
package com.fenvozo.member.auth

import com.fenvozo.base.result.Result

class ResultTokenInvoker(
    private val callback: (Result, AccessToken?) -> Unit,
    private val result: Result,
    private val token: AccessToken?
) : () -> Unit {
    override fun invoke() {
        callback(result, token)
    }
}
