/*
 * Tags each result the same way as sign-in, but with the flow "signup"; the login environment is
 * passed through even when it is null.
 */
package com.fenvozo.member.auth

import com.fenvozo.base.result.Result

internal class SignupResultForwarder(
    private val loginEnvironment: String?, private val callback: (Result, String?, String) -> Unit
) : (Result) -> Unit {
    override fun invoke(result: Result) {
        callback(result, loginEnvironment, "signup")
    }
}
