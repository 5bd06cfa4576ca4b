/*
 * Builds the push registration payload and passes it to firebase.isRegistered with an
 * IsRegisteredHandler, which may put it to the gateway and hand the reply to
 * RegisterPushDataHandler before the caller's callback runs.
 */
package com.fenvozo.push.firebase

import android.content.Context
import com.fenvozo.auth.Auth
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.localization.Localization
import com.fenvozo.base.result.Result
import org.json.JSONObject

internal class RegisterPushTask(
    private val pushToken: String,
    private val context: Context,
    private val firebase: Firebase,
    private val callback: (result: Result) -> Unit
) : () -> Unit {

    override fun invoke() {
        val gatewayUrl = Constants.get("gateway_url", "https://api.gateway.example")
        val accessToken = Auth.accessToken
        val user = accessToken?.user
        val gameProfile = user?.gameProfile
        // Without an access token or user, the member number falls back to 0L and is still passed
        // to the registration check.
        val memberNo = user?.memberNumber ?: 0L

        val data = JSONObject()
        data.putIgnoreException("push_token", pushToken)
        data.putIgnoreException("lang", Localization.getLanguageString(context))
        data.putIgnoreException("push_type", "F")

        // Character number and world go in only when the game profile has them.
        gameProfile?.characterNumber?.let { data.putIgnoreException("nickname_no", it.toLong()) }
        gameProfile?.world?.let { data.putIgnoreException("server_id", it) }

        firebase.isRegistered(context, memberNo, data, IsRegisteredHandler(callback, gatewayUrl, accessToken, data, firebase, memberNo, context))
    }
}
