/*
 * Sends the user's agreement to the given terms to the gateway. The outcome reaches the callback
 * through an AgreeTermsCallback wrapper.
 */
package com.fenvozo.member.auth

import com.fenvozo.base.constants.Constants
import com.fenvozo.member.auth.termsofservice.TermsOfServiceData

internal class AgreeTermsAction(
    private val terms: List<TermsOfServiceData>, private val callback: TermsCallback
) : () -> Unit {
    override fun invoke() {
        // The base URL comes from the "mega_gateway_url" constant; the literal is the default
        // passed along with the key.
        val megaGatewayBaseUrl = Constants.get("mega_gateway_url", "https://api.gateway.example")
        com.fenvozo.member.auth.termsofservice.Gateway.agreeTerms(megaGatewayBaseUrl, terms, AgreeTermsCallback(callback))
    }
}
