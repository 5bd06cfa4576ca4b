package com.fenvozo.auth

import com.fenvozo.base.result.Result

/**
 * Forwards the result with the given login environment and link status "signup".
 */
internal class SignupResultForwarder(
    private val loginEnvironment: String?,
    private val callback: (result: Result, loginEnvironment: String?, linkStatus: String?) -> Unit,
) : (Result) -> Unit {

    override fun invoke(result: Result) {
        callback(result, loginEnvironment, "signup")
    }
}
