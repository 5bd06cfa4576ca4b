/*
 * Stores the token when the result is successful, then forwards the result, token and login
 * environment to the callback for every outcome.
 */
package com.fenvozo.auth

import android.app.Activity
import com.fenvozo.base.result.Result

class TokenResultHandler(
    private val activity: Activity,
    private val callback: (Result, AccessToken?, String?) -> Unit,
    private val loginEnvironment: String?
) : (Result, AccessToken?) -> Unit {
    override fun invoke(result: Result, token: AccessToken?) {
        if (result.isSuccessful) {
            // The `token!!` check throws if a successful result arrives without a token.
            Auth.setAccessToken(activity.applicationContext, token!!)
        }
        callback(result, token, loginEnvironment)
    }
}
