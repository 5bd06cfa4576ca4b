package com.fenvozo.auth

import com.fenvozo.base.result.Result

class SignInResultHandler(
    private val loginId: String?,
    private val handler: (Result, String?, String?) -> Unit
) : (Result) -> Unit {
    /**
     * Same as sign-up but tagged "signin", and loginId may be null.
     */
    override fun invoke(result: Result) {
        handler(result, loginId, "signin")
    }
}
