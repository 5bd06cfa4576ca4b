package com.fenvozo.auth

import com.fenvozo.base.result.Result

/**
 * Forwards the result with the given identifier as login environment and link status "signup".
 */
internal class SignupResultForwarder(
    private val identifier: String?,
    private val callback: (result: Result, loginEnvironment: String?, linkStatus: String?) -> Unit,
) : (Result) -> Unit {

    override fun invoke(result: Result) {
        callback(result, identifier, "signup")
    }
}
