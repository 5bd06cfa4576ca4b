/*
 * Finishes a link request. On success, it copies any recall_token from the current access token
 * into the returned token JSON for Google Play Games logins, passes that JSON to the token
 * listener, and restarts the refresh timer. The link result is forwarded in every case.
 */
package com.fenvozo.auth

import android.content.Context
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.result.Result
import org.json.JSONObject

internal class LinkTokenHandler(
    private val context: Context,
    private val user: User,
    private val callback: LinkGameChannelCallback
) : (Result, JSONObject?) -> Unit {

    override fun invoke(linkResult: Result, accessTokenJson: JSONObject?) {
        if (linkResult.isSuccessful) {
            val recallToken = Auth.accessToken?.toJSONObject()?.optString("recall_token") ?: ""
            val isGooglePlayGamesLogin = Auth.accessToken!!.isGooglePlayGamesLogin
            if (recallToken.isNotEmpty() && isGooglePlayGamesLogin && accessTokenJson != null) {
                accessTokenJson.putIgnoreException("recall_token", recallToken)
            }
            user.accessTokenChangedListener?.invoke(accessTokenJson!!)
            Auth.runTokenRefreshTimer(context)
        }
        callback.invoke(linkResult)
    }
}
