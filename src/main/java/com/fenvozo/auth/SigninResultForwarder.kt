package com.fenvozo.auth

import com.fenvozo.base.result.Result

/**
 * Forwards the result with the given login environment and link status "signin".
 */
internal class SigninResultForwarder(
    private val loginEnvironment: String?,
    private val callback: (result: Result, loginEnvironment: String?, linkStatus: String?) -> Unit,
) : (Result) -> Unit {

    override fun invoke(result: Result) {
        callback(result, loginEnvironment, "signin")
    }
}
