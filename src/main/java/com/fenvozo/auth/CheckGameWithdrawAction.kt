/*
 * When invoked, sends a game-withdrawal check to the gateway with token-based headers and a JSON
 * body, then forwards the result through CheckGameWithdrawCallback.
 */
package com.fenvozo.auth

import android.content.Context
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.result.Result
import org.json.JSONException
import org.json.JSONObject

class CheckGameWithdrawAction(
    val context: Context,
    val callback: (Result) -> Unit
) : () -> Unit {
    override fun invoke() {
        val url = Constants.get("gateway_url", "https://api.gateway.example")
        val accessToken = Auth.accessToken
        // With no stored access token, makeHeaders receives a null token.
        val headers = Gateway.makeHeaders(context, accessToken?.token)
        val body = JSONObject()
        try {
            // Parses the configured gds JSON, falling back to an empty object when unset.
            val gdsInfo = JSONObject(Constants.get("gds", "{}"))
            body.putIgnoreException("gds_info", gdsInfo)
        } catch (e: JSONException) {
            // a malformed "gds" constant is sent without gds_info
        }
        Gateway.checkGameWithdraw(url, headers, body, CheckGameWithdrawCallback(callback))
    }
}
