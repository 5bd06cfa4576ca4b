/*
 * Forwards a single-result callback to the three-argument login callback, adding the stored
 * loginEnvironment and no link status.
 */
package com.fenvozo.auth

import com.fenvozo.base.result.Result

internal class LoginResultForwarder(
    private val loginEnvironment: String?,
    private val callback: (result: Result, loginEnvironment: String?, linkStatus: String?) -> Unit,
) : (Result) -> Unit {

    override fun invoke(result: Result) {
        callback(result, loginEnvironment, null)
    }
}
