package com.fenvozo.auth

import com.fenvozo.base.result.Result

class SignUpResultHandler(
    private val loginId: String,
    private val handler: (Result, String?, String?) -> Unit
) : (Result) -> Unit {
    /**
     * Tags every result with the fixed "signup" label for the shared handler.
     */
    override fun invoke(result: Result) {
        handler(result, loginId, "signup")
    }
}
