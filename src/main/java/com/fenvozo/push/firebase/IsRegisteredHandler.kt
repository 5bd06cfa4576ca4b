/*
 * Continues after the registered check: if already registered, it reports success without
 * contacting the gateway; otherwise it puts the push data to the gateway and hands the reply to
 * RegisterPushDataHandler.
 */
package com.fenvozo.push.firebase

import android.content.Context
import com.fenvozo.auth.AccessToken
import com.fenvozo.base.result.Result
import org.json.JSONObject

internal class IsRegisteredHandler(
    private val callback: ((result: Result) -> Unit),
    private val gatewayUrl: String,
    private val accessToken: AccessToken?,
    private val data: JSONObject,
    private val firebase: Firebase,
    private val memberNo: Long,
    private val context: Context
) : (Boolean) -> Unit {

    override fun invoke(isRegistered: Boolean) {
        if (isRegistered) {
            callback(Result.successResult)
            return
        }

        // With no access token, the request still goes out with an empty token.
        val accessToken = accessToken?.token ?: ""
        Gateway.putRecipients(
            gatewayUrl,
            accessToken,
            data,
            RegisterPushDataHandler(firebase, context, memberNo, data, callback)
        )
    }
}
