/*
 * Routes a member-registration result. Success links the game member through SignupResultHandler.
 * Server error 10124 links through SigninResultHandler instead. Every other outcome goes straight
 * to the callback with a null third value.
 */
package com.fenvozo.auth

import android.content.Context
import com.fenvozo.base.result.Result

class RegisterResultHandler(
    private val user: User,
    private val context: Context,
    private val provider: Provider,
    private val params: Map<String, String>,
    private val callback: (Result, String?, String?) -> Unit,
    private val loginEnvironment: String?
) : (Result, AccessToken?) -> Unit {
    override fun invoke(result: Result, token: AccessToken?) {
        if (result.isSuccessful) {
            user.linkGameMember(context, provider, params, SignupResultHandler(loginEnvironment, callback))
        } else if (result.isServerError && 10124 == result.errorCode) {
            user.linkGameMember(context, provider, params, SigninResultHandler(loginEnvironment, callback))
        } else {
            callback(result, loginEnvironment, null)
        }
    }
}
