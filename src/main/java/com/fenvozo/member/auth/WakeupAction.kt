/*
 * Asks the gateway to wake up a member. It builds headers from the given access token and
 * language, sends a JSON body holding the member number and market game id, and forwards the
 * result through ResultDelegate.
 */
package com.fenvozo.member.auth

import android.content.Context
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.localization.Localization
import org.json.JSONObject

internal class WakeupAction(
    private val context: Context, private val memberNo: Long, private val accessToken: String, private val callback: ResultCallback
) : () -> Unit {
    override fun invoke() {
        val gatewayBaseUrl = Constants.get("gateway_url", "https://api.gateway.example")
        val language = Localization.getLanguageString(context)
        val headers = Gateway.makeHeaders(context, accessToken, language)
        val json = JSONObject()

        json.putIgnoreException("member_no", memberNo)
        // The body ends with two fields, member_no and market_game_id, and the second is read from
        // constants.
        json.putIgnoreException("market_game_id", Constants.get("market_game_id", ""))

        Gateway.wakeup(gatewayBaseUrl, headers, json, ResultDelegate(callback))
    }
}
