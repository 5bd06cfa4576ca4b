package com.fenvozo.auth

import com.fenvozo.base.result.Result

internal class SigninResultForwarder(
    val identifier: String,
    val callback: (Result, String, String) -> Unit
) : (Result) -> Unit {
    /**
     * Tags every result with this identifier and the "signin" action.
     */
    override fun invoke(result: Result) {
        callback(result, identifier, "signin")
    }
}
