package com.fenvozo.member.auth

import android.app.Activity
import com.fenvozo.base.result.Result

/**
 * Stores the token on success, then forwards result, token and the login environment in every case.
 */
internal class LoginResultHandler(
    private val activity: Activity,
    private val callback: LoginCallback,
    private val loginEnvironment: String?
) : (Result, AccessToken?) -> Unit {
    override fun invoke(result: Result, token: AccessToken?) {
        if (result.isSuccessful) {
            val context = activity.applicationContext
            // A successful result must carry a non-null token, or this throws.
            Auth.setAccessToken(context, token!!)
        }
        callback.invoke(result, token, loginEnvironment)
    }
}
