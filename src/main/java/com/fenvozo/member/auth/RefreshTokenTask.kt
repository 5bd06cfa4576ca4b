/*
 * Sends a token refresh request whose body holds the current refresh token, the client and service
 * ids, carrier-free device info and an optional gds_info. MegaGateway posts it with the context's
 * language, and ResultListenerAdapter reduces the reply to the plain Result listener.
 */
package com.fenvozo.member.auth

import android.content.Context
import com.fenvozo.auth.Auth
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.localization.Localization
import com.fenvozo.base.result.Result
import com.fenvozo.member.auth.operation.Operation
import org.json.JSONException
import org.json.JSONObject

internal class RefreshTokenTask(private val context: Context, private val listener: (Result) -> Unit) : () -> Unit {

    override fun invoke() {
        val url = Constants.get("auth_sign_url", "https://sign-api.example")
        val clientId = Constants.get("client_id", "")
        val serviceId = Constants.get("service_id", "")
        val body = JSONObject()
        body.putIgnoreException("refresh_token", Auth.accessToken?.refreshToken)
        body.putIgnoreException("client_id", clientId)
        body.putIgnoreException("service_id", serviceId)
        body.putIgnoreException("device_info", Operation.getDeviceInfoWithoutCarrier())
        // A malformed gds constant makes the JSONObject constructor throw. The catch then leaves
        // gds_info out of the body, and the request is still sent.
        try {
            body.putIgnoreException("gds_info", JSONObject(Constants.get("gds", "{}")))
        } catch (ignore: JSONException) {}

        val acceptLanguage = Localization.getLanguageString(context)
        MegaGateway.authRefresh(context, url, body, acceptLanguage, ResultListenerAdapter(listener))
    }
}
