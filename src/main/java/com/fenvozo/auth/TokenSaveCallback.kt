/*
 * Stores a successfully obtained access token through Auth.setAccessToken before passing it to the
 * caller with loginEnvironment, and failures pass a null token.
 */
package com.fenvozo.auth

import android.app.Activity
import com.fenvozo.base.result.Result

internal class TokenSaveCallback(
    private val activity: Activity,
    private val callback: (
        result: Result,
        token: AccessToken?,
        loginEnvironment: String?,
    ) -> Unit,
    private val loginEnvironment: String?,
): (
    Result,
    AccessToken?,
) -> Unit {
    override fun invoke(result: Result, token: AccessToken?) {
        if (result.isSuccessful) {
            // A successful result must carry a token, and a null one throws here.
            Auth.setAccessToken(activity.applicationContext, token!!)
            callback(result, token, loginEnvironment)
        } else {
            callback(result, null, loginEnvironment)
        }
    }

}
