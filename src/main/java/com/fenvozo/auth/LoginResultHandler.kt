/*
 * Handles the login reply. It logs the result with any JSON masked as "***". On success it parses
 * the reply into the token and game profile, notifies the listener and starts the refresh timer.
 * On two error codes it removes the stored guest. The callback is always called last.
 */
package com.fenvozo.auth

import android.content.Context
import com.fenvozo.auth.operation.Operation
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogTag
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result
import org.json.JSONObject

internal class LoginResultHandler(
    val accessToken: AccessToken,
    val context: Context,
    val callback: Callback
) : (Result, JSONObject?) -> Unit {
    override fun invoke(result: Result, json: JSONObject?) {
        Logger.trace(
            null, "${accessToken.logPrefix}.login",
            tags = logTagList(LogTag.CALLBACK),
            params = mapOf(
                "result" to result.toJSONObject(),
                "json_object" to json?.let { "***" }
            )
        )

        when {
            result.isSuccessful -> {
                // The recall token is added to the reply before the JSON is parsed, so parsing
                // sees it.
                json?.apply {
                    json.putIgnoreException("recall_token", accessToken.recallToken)
                }
                accessToken.parseFromJSONObjectAndSetGameProfile(json)
                accessToken.accessTokenChangedListener?.invoke()
                Auth.runTokenRefreshTimer(context)
            }
            // on these error codes the stored guest is removed
            result.errorCode == 44008 || result.errorCode == Operation.UnregisteredGUIDCode -> {
                GuestProvider().remove(context)
            }
        }
        callback(result)
    }
}
