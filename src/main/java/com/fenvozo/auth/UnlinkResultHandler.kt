/*
 * Handles the result of an unlink request. On success it updates the user's access-token info and
 * restarts the token refresh timer, and the link callback then runs whether or not the request
 * succeeded.
 */
package com.fenvozo.auth

import android.content.Context
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.result.Result
import org.json.JSONObject

class UnlinkResultHandler(
    private val context: Context,
    private val user: User,
    private val linkCallback: (Result) -> Unit
) : (Result, JSONObject?) -> Unit {

    override fun invoke(result: Result, info: JSONObject?) {
        if (result.isSuccessful) {
            val accessToken = Auth.accessToken

            val recallToken = accessToken?.toJSONObject()?.optString("recall_token") ?: ""
            val isGoogleGamesLogin = Auth.accessToken!!.isGooglePlayGamesLogin

            // The recall token is copied into info only when it is non-empty and the login is
            // through Google Play Games.
            if (recallToken.isNotEmpty() && isGoogleGamesLogin) {
                info?.putIgnoreException("recall_token", recallToken)
            }
            user.accessTokenChangedListener?.invoke(info!!)
            Auth.runTokenRefreshTimer(context)
        }
        linkCallback.invoke(result)
    }

}
