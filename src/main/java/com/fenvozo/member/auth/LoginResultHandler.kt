package com.fenvozo.member.auth

import android.app.Activity
import com.fenvozo.base.result.Result

/**
 * Stores the token on success, then forwards result, token and extra in every case.
 */
class LoginResultHandler(
    val activity: Activity,
    val callback: (result: Result, token: AccessToken?, extra: String) -> Unit,
    val extra: String): (result: Result, token: AccessToken?) -> Unit {
    override fun invoke(result: Result, token: AccessToken?) {
        if (result.isSuccessful) {
            val context = activity.applicationContext
            // A successful result must carry a non-null token, or this throws.
            Auth.setAccessToken(context, token!!)
        }
        callback.invoke(result, token, extra)
    }
}
