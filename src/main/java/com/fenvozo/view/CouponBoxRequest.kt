/*
 * Builds and sends a coupon box request. When invoked, it gathers the access token, configured
 * constants and the player's game profile into request headers and a JSON body. It then passes
 * these, with the gateway base URL, to Gateway.couponBox, and the outcome reaches the stored
 * callback.
 */
package com.fenvozo.view

import android.content.Context

import com.fenvozo.auth.Auth
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.localization.Localization
import com.fenvozo.base.result.Result

import org.json.JSONObject

class CouponBoxRequest(
    private val context: Context,
    private val couponNo: String,
    private val callback: (Result) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Falls back to the public API host when no gateway URL is configured.
        val megaGatewayUrl = Constants.get("mega_gateway_url", "https://api.onstove.com")
        val accessToken = Auth.getAccessToken()
        val tokenHeader = accessToken?.tokenHeader
        val gameProfile = Auth.getAccessToken()?.user?.gameProfile

        val headers = mutableMapOf<String, String>()
        // Without an access token, no token header is added, but the remaining headers are still
        // sent.
        tokenHeader?.let { (key, value) ->
            headers[key] = value
        }
        headers["authorization-type"] = "MOBILE"
        headers["X-Device-Type"] = "M02"
        // These locale headers use an empty-string default when the constant is absent, so they
        // are always present.
        headers["X-Nation"] = Constants.get("nation", "")
        headers["X-Timezone"] = Constants.get("timezone", "")
        headers["X-Utc-Offset"] = Constants.get("utc_offset", "")
        headers["X-Lang"] = Constants.get("lang", "")
        headers["X-Client-Lang"] = Localization.getLanguageString(context)

        val body = JSONObject()
        body.putIgnoreException("game_id", Constants.get("service_id", ""))
        body.putIgnoreException("coupon_no", couponNo)
        body.putIgnoreException("client_ipaddr", Constants.get("ip", ""))
        // World and character number are added only when the token carries a game profile with
        // those values. The character number is sent as a Long.
        gameProfile?.world?.let { world ->
            body.putIgnoreException("world_no", world)
        }
        gameProfile?.characterNumber?.let { characterNumber ->
            body.putIgnoreException("character_no", characterNumber.toLong())
        }

        Gateway.couponBox(megaGatewayUrl, headers, body, ResultCallback(callback))
    }
}
