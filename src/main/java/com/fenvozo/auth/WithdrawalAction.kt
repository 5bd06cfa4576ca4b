/*
 * When invoked, sends an account withdrawal request to the gateway with headers from the current
 * token and device language, and routes the result through WithdrawalResultHandler.
 */
package com.fenvozo.auth

import android.content.Context
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.localization.Localization

class WithdrawalAction(
    val context: Context,
    val callback: WithdrawalCallback
) : () -> Unit {
    override fun invoke() {
        val baseUrl =
            Constants.get("gateway_url", "https://api.gateway.example")
        val accessToken = Auth.accessToken
        val token = accessToken?.token
        val language =
            Localization.getLanguageString(context)
        // Unlike CheckGameWithdrawAction, the language is passed to makeHeaders here.
        val headers = Gateway.makeHeaders(context, token, language)
        Gateway.withdrawal(
            baseUrl, headers,
            WithdrawalResultHandler(context, callback)
        )
    }
}
