/*
 * Sends a wakeup request for one member through Gateway. The headers are built from the member
 * token and the current locale. The body holds the member number and market_game_id. The result
 * reaches the callback through ResultCallbackAdapter.
 */
package com.fenvozo.auth

import android.content.Context
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.localization.Localization
import com.fenvozo.base.result.Result

import org.json.JSONObject

internal class WakeupAction(
    val context: Context,
    val memberNo: Long,
    val memberToken: String,
    val callback: (result: Result) -> Unit
) : () -> Unit {
    override fun invoke() {
        // The second argument is the fallback used when gateway_url is not set.
        val url = Constants.get("gateway_url", "https://api.service.example")
        val locale = Localization.getLanguageString(context)
        val headers = Gateway.makeHeaders(context, memberToken, locale)
        val body = JSONObject().apply {
            putIgnoreException("member_no", memberNo)
            putIgnoreException("market_game_id", Constants.get("market_game_id", ""))
        }
        Gateway.wakeup(
            url,
            headers,
            body,
            ResultCallbackAdapter(callback),
        )
    }
}
