/*
 * Builds a refresh-login request body and sends it through MegaGateway along with the device
 * language. The body holds the refresh token, client and service ids, device info without the
 * carrier, a registration flag and optional gds settings. JsonResultAdapter turns the reply into a
 * result for the result-only callback.
 */
package com.fenvozo.auth

import android.content.Context
import com.fenvozo.auth.operation.Operation
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.localization.Localization
import com.fenvozo.base.result.Result
import org.json.JSONException
import org.json.JSONObject

class RefreshLoginTask(
    private val context: Context,
    private val callback: (Result) -> Unit
) : () -> Unit {

    override fun invoke() {

        val authServerUrl = Constants["auth_sign_url", "https://s-api.example"]
        val clientId = Constants["client_id", ""]
        val serviceId = Constants["service_id", ""]
        val language = Localization.getLanguageString(context)
        val body = JSONObject().also {
            // The refresh token is null when no access token is held.
            it.putIgnoreException("refresh_token", Auth.accessToken?.refreshToken)
            it.putIgnoreException("client_id", clientId)
            it.putIgnoreException("service_id", serviceId)
            it.putIgnoreException("device_info", Operation.getDeviceInfoWithoutCarrier())
            // The flag is sent as the string "1", which matches the regist_flag that
            // TermsRegisterHandler adds.
            it.putIgnoreException("regist_flag", "1")
            try {
                // The JSONObject constructor throws JSONException on text it cannot parse. The try
                // therefore guards the parse of the gds constant, so the request is still sent
                // without gds_info.
                it.putIgnoreException("gds_info", JSONObject(Constants["gds", "{}"]))
            } catch (e: JSONException) {
                // a malformed gds value is left out
            }
        }

        MegaGateway.refreshLogin(
            context,
            authServerUrl,
            body,
            language,
            JsonResultAdapter(callback)
        )
    }
}
