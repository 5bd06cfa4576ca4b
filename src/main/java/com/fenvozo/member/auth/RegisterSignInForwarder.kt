package com.fenvozo.member.auth

import com.fenvozo.base.result.Result

/**
 * Tags every result with the captured login id and the "signin" type.
 */
internal class RegisterSignInForwarder(
    private val loginId: String?,
    private val listener: (result: Result, loginId: String?, type: String) -> Unit
) : (Result) -> Unit {
    override fun invoke(result: Result) {
        listener(result, loginId, "signin")
    }
}
