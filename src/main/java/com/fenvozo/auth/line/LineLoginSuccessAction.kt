/*
 * Reports a successful Line login with the user id, token and channel id map.
 */
package com.fenvozo.auth.line

import com.fenvozo.base.result.Result

internal class LineLoginSuccessAction(private val map: Map<String, String>) : () -> Unit {
    override fun invoke() {
        LineProvider.loginResult(Result.successResult, map)
    }
}
