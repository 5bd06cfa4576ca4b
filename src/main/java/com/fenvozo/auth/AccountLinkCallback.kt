/*
 * Handles the reply of an account link: on success it removes the stored guest, notifies the
 * user's token listener with the reply JSON and starts the token refresh timer. The callback is
 * then called with the result, whether or not it succeeded.
 */
package com.fenvozo.auth

import android.content.Context
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.result.Result
import org.json.JSONObject

internal class AccountLinkCallback(
    val context: Context,
    val user: User,
    val callback: (Result) -> Unit
) : (Result, JSONObject?) -> Unit {
    override fun invoke(result: Result, json: JSONObject?) {
        if(result.isSuccessful) {
            GuestProvider().remove(context)
            val recallToken = Auth.accessToken?.toJSONObject()?.optString("recall_token") ?: ""
            val isGooglePlayGamesLogin = Auth.accessToken!!.isGooglePlayGamesLogin
            // The recall token is copied into the reply only when it is non-empty, the current
            // token is a Google Play Games login and a reply JSON exists.
            if (recallToken.isNotEmpty() && isGooglePlayGamesLogin && json != null) {
                json.putIgnoreException("recall_token", recallToken)
            }

            user.accessTokenChangedListener?.invoke(json!!)
            Auth.runTokenRefreshTimer(context)
        }
        callback(result)
    }
}
