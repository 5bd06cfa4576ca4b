/*
 * Handles the result of a link request. On success it may add the stored recall token to the
 * response, notify the user's token listener and run the token refresh timer. The result is then
 * forwarded whether or not the request succeeded.
 */
package com.fenvozo.member.auth

import android.content.Context
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.result.Result
import org.json.JSONObject

internal class LinkResultHandler(
    private val user: User, private val context: Context, private val callback: (Result) -> Unit
) : (Result, JSONObject?) -> Unit {
    override fun invoke(result: Result, json: JSONObject?) {
        if (result.isSuccessful) {
            // This is an empty string when there is no token or no recall_token field, so the
            // check below skips the put.
            val recallToken = Auth.accessToken?.toJSONObject()?.optString("recall_token") ?: ""
            val isGoogle = Auth.accessToken!!.isGooglePlayGamesLogin

            // Google Play Games 로그인이고 recall_token이 있으면 응답에 추가한다
            if (recallToken.isNotEmpty() && isGoogle && json != null) {
                json.putIgnoreException("recall_token", recallToken)
            }

            // The listener receives the response JSON, which carries the recall token when it was
            // added above.
            user.accessTokenChangedListener?.invoke(json!!)
            Auth.runTokenRefreshTimer(context)
        }

        callback.invoke(result)
    }
}
