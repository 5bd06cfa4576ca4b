/*
 * Captures a callback, a result and a token so the callback can run later as a no-argument
 * function.
 */
package com.fenvozo.member.auth

import com.fenvozo.base.result.Result

internal class AccessTokenCallbackInvoker(
    private val callback: AccessTokenCallback,
    private val result: Result,
    private val token: AccessToken
) : () -> Unit {
    override fun invoke() {
        callback.invoke(result, token)
    }
}
