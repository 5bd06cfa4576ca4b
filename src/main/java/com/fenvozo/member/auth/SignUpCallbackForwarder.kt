/*
 * Forwards each result with the stored environment and "signup" as the third argument, unchanged
 * otherwise.
 */
package com.fenvozo.member.auth

import com.fenvozo.base.result.Result

class SignUpCallbackForwarder(
    private val environment: String?,
    private val callback: (Result, String?, String?) -> Unit
) : (Result) -> Unit {
    override fun invoke(result: Result) {
        callback(result, environment, "signup")
    }
}
