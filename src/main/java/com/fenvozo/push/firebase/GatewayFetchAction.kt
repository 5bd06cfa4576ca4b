/*
 * Runnable that fetches push settings from the gateway. The URL is read from Constants under a
 * fixed key with a built-in default, and the request carries the current access token.
 */
package com.fenvozo.push.firebase

import com.fenvozo.auth.Auth
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.result.Result
import com.fenvozo.push.PushSettings

class GatewayFetchAction(private val callback: (Result, PushSettings?) -> Unit) : () -> Unit {

    companion object {
        private const val STOVE_GATEWAY_URL: String = "mega_gateway_url"
    }

    override operator fun invoke() {
        val megaGatewayUrl = Constants.get(STOVE_GATEWAY_URL, "https://gateway.example")
        // Without an access token an empty string is passed, so the fetch is still attempted.
        val token = Auth.accessToken?.token ?: ""

        Gateway.fetch(megaGatewayUrl, token, ResultSettingsCallbackAdapter(callback))
    }
}
