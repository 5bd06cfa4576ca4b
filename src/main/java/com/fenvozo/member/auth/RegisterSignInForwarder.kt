package com.fenvozo.member.auth

import com.fenvozo.base.result.Result

/**
 * Tags every result with the captured login environment and the "signin" type.
 */
internal class RegisterSignInForwarder(
    private val loginEnvironment: String?,
    private val listener: (result: Result, loginEnvironment: String?, type: String) -> Unit
) : (Result) -> Unit {
    override fun invoke(result: Result) {
        listener(result, loginEnvironment, "signin")
    }
}
