package com.fenvozo.member.auth

import com.fenvozo.base.result.Result

/**
 * Tags every result with the captured login environment and the "signup" type.
 */
internal class RegisterSignUpForwarder(
    private val loginEnvironment: String?,
    private val listener: (result: Result, loginEnvironment: String?, type: String) -> Unit
) : (Result) -> Unit {
    override fun invoke(result: Result) {
        listener(result, loginEnvironment, "signup")
    }
}
