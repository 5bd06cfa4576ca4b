/*
 * Tags each result with the stored login environment, which may be null, and the fixed flow name
 * "signin" before forwarding it.
 */
package com.fenvozo.member.auth

import com.fenvozo.base.result.Result

internal class SignInCallback(
    private val loginEnvironment: String?, private val callback: (Result, String?, flow: String) -> Unit
) : (Result) -> Unit {
    override fun invoke(result: Result) {
        callback(result, loginEnvironment, "signin")
    }
}
