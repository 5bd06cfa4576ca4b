package com.fenvozo.member.auth

import com.fenvozo.base.result.Result

internal class SignUpCallback(
    private val loginEnvironment: String?, private val callback: (result: Result, String?, flow: String) -> Unit
) : (Result) -> Unit {
    override fun invoke(result: Result) {
        // Tags the result with the login environment and the fixed flow "signup".
        callback(result, loginEnvironment, "signup")
    }
}
