/*
 * Reports a failed Line login as a server error whose description is the SDK response code text.
 */
package com.fenvozo.auth.line

import com.linecorp.linesdk.auth.LineLoginResult

internal class LineLoginErrorAction(private val loginResult: LineLoginResult) : () -> Unit {
    override fun invoke() {
        LineProvider.loginResult(LineProvider.makeServerErrorResult(loginResult.responseCode.toString()), mapOf())
    }
}
