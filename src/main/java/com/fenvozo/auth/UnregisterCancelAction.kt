/*
 * Sends an unregister-cancel request to the gateway with an empty JSON body and headers built from
 * the member token and device language. UnregisterCancelCallback passes the result on.
 */
package com.fenvozo.auth

import android.content.Context
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.localization.Localization
import org.json.JSONObject

internal class UnregisterCancelAction(
    private val context: Context,
    private val memberToken: String,
    private val callback: UnregisterCallback
) : () -> Unit {

    override fun invoke() {
        Gateway.unregisterCancel(
            Constants.get("gateway_url", "https://api.gateway.example"),
            Gateway.makeHeaders(context, memberToken, Localization.getLanguageString(context)),
            JSONObject(),
            UnregisterCancelCallback(callback)
        )
    }
}
