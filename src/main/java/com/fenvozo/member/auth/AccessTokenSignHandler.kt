/*
 * Handles the reply to a token signing request. On success it merges the reply into the shared
 * access token, notifies that token's change listener and restarts the refresh timer. On both
 * success and failure it then passes the result to the relay.
 */
package com.fenvozo.member.auth

import android.content.Context
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogTag
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result
import org.json.JSONObject

/**
 * Result handler for authSign
 */
internal class AccessTokenSignHandler(private val accessToken: AccessToken, private val context: Context, private val callback: ResultRelay) : (Result, JSONObject?) -> Unit {

    override fun invoke(result: Result, jsonObject: JSONObject?) {
        // The JSON body is logged only as a mask, or as null when absent, so token fields never
        // reach the trace.
        Logger.trace("${accessToken.tag}.doAuthSign", logTagList(LogTag.CALLBACK), mapOf("result" to result.toJSONObject(), "json_object" to jsonObject?.let { "***" }))

        if (result.isSuccessful) {
            jsonObject?.putIgnoreException("recall_token", accessToken.recallToken)

            accessToken.parseFromJSONObjectAndSetGameProfile(jsonObject)
            accessToken.accessTokenChangedListener?.invoke()

            // 토큰 갱신 타이머를 재설정함.
            Auth.runTokenRefreshTimer(context)
        }

        // Reached on both success and failure, so the caller always gets an answer.
        callback.invoke(result)
    }
}
