/*
 * Requests account withdrawal from the gateway, authenticating with the current access token.
 * WithdrawalResultHandler then clears local state before the caller hears the result.
 */
package com.fenvozo.member.auth

import android.content.Context
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.localization.Localization

internal class WithdrawalAction(
    private val context: Context, private val callback: WithdrawalCallback
) : () -> Unit {
    override fun invoke() {
        val gatewayBaseUrl = Constants.get("gateway_url", "https://api.gateway.example")
        // This is null when no token is held, and it goes to makeHeaders as it is.
        val token = Auth.accessToken?.token
        val language = Localization.getLanguageString(context)

        Gateway.withdrawal(gatewayBaseUrl, Gateway.makeHeaders(context, token, language), WithdrawalResultHandler(context, callback))
    }
}
