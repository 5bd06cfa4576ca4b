package com.fenvozo.member.auth

import com.fenvozo.base.result.Result

/**
 * Tags every result with the captured login id and the "signup" type.
 */
internal class RegisterSignUpForwarder(
    private val loginId: String?,
    private val listener: (result: Result, loginId: String?, type: String) -> Unit
) : (Result) -> Unit {
    override fun invoke(result: Result) {
        listener(result, loginId, "signup")
    }
}
