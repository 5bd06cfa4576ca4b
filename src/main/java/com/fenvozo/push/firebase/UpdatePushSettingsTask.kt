/*
 * Sends the given push settings to the gateway at the mega_gateway_url constant, with an empty
 * token when no access token exists, and returns the reply through SettingsCallbackAdapter.
 */
package com.fenvozo.push.firebase

import com.fenvozo.auth.Auth
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.result.Result
import com.fenvozo.push.PushSettings

internal class UpdatePushSettingsTask(private val settings: PushSettings, private val callback: (result: Result, settings: PushSettings?) -> Unit) : (() -> Unit) {

    override fun invoke() {
        val gatewayUrl = Constants.get("mega_gateway_url", "https://api.gateway.example")
        val accessToken = Auth.accessToken?.token ?: ""

        Gateway.update(gatewayUrl, settings, accessToken, SettingsCallbackAdapter(callback))
    }
}
