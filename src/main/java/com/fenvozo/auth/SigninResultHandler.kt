package com.fenvozo.auth

import com.fenvozo.base.result.Result

/**
 * Passes the result on with the login environment and link status "signin".
 */
internal class SigninResultHandler(
    private val loginEnvironment: String?,
    private val callback: (result: Result, loginEnvironment: String?, linkStatus: String?) -> Unit,
) : (Result) -> Unit {

    override fun invoke(result: Result) {
        callback(result, loginEnvironment, "signin")
    }
}
