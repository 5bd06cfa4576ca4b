/*
 * Sends a cancel-unregister request to the gateway with an empty JSON body. Headers are built from
 * the given token and the language from Localization, and the result comes back through
 * UnregisterCancelCallback.
 */
package com.fenvozo.member.auth

import android.content.Context
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.localization.Localization
import org.json.JSONObject

internal class UnregisterCancelAction(
    private val context: Context, private val token: String, private val callback: UnregisterCallback
) : () -> Unit {
    override fun invoke() {
        val megaGatewayBaseUrl = Constants.get("gateway_url", "https://api.gateway.example")
        val language = Localization.getLanguageString(context)
        val headers = Gateway.makeHeaders(context, token, language)

        Gateway.unregisterCancel(megaGatewayBaseUrl, headers, JSONObject(), UnregisterCancelCallback(callback))
    }
}
