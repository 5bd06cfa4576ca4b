/*
 * Requests the sign-up terms for the given service ids from the terms gateway. The request uses
 * the configured gateway URL, the device language and the configured nation. The callback is
 * wrapped in TermsListCallback to receive the reply.
 */
package com.fenvozo.member.auth

import android.content.Context
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.localization.Localization
import com.fenvozo.base.result.Result
import com.fenvozo.member.auth.termsofservice.TermsOfServiceData

class TermsOfServiceFetcher(
    private val context: Context,
    private val serviceIds: List<String>,
    private val callback: TermsOfServiceCallback
) : () -> Unit {

    override fun invoke() {
        val megaGatewayUrl = Constants.get("mega_gateway_url", "https://api.gateway.example")
        val language = Localization.getLanguageString(context)
        val nation = Constants.get("nation", "")
        com.fenvozo.member.auth.termsofservice.Gateway
            .getForRegister(megaGatewayUrl, language, nation, serviceIds, TermsListCallback(callback))
    }
}
