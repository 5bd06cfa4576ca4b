/*
 * Stores the token on success through Auth.setAccessToken with the application context, then
 * forwards it. On failure it forwards null instead of any token, and the login environment is
 * passed on both paths.
 */
package com.fenvozo.member.auth

import android.app.Activity
import com.fenvozo.base.result.Result

internal class MegaLoginHandler(
    private val activity: Activity,
    private val callback: LoginCallback,
    private val loginEnvironment: String?
) : (Result, AccessToken?) -> Unit {
    override fun invoke(result: Result, token: AccessToken?) {
        if (result.isSuccessful) {
            val context = activity.applicationContext
            Auth.setAccessToken(context, token!!)
            callback.invoke(result, token, loginEnvironment)
        } else {
            callback.invoke(result, null, loginEnvironment)
        }
    }
}
