package com.fenvozo.auth

import com.fenvozo.base.result.Result

/**
 * Tags every result with this identifier and the "signin" action.
 */
internal class SigninResultHandler(
    val identifier: String,
    val callback: (Result, String, String) -> Unit
) : (Result) -> Unit {
    override fun invoke(result: Result) {
        callback(result, identifier, "signin")
    }
}
