/*
 * When invoked, posts the agreed terms list to the terms-of-service gateway and relays the outcome
 * to the caller.
 */
package com.fenvozo.auth

import com.fenvozo.auth.termsofservice.Gateway
import com.fenvozo.auth.termsofservice.TermsOfServiceData
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.result.Result

class AgreeTermsAction(
    val agreed: List<TermsOfServiceData>,
    val callback: (Result) -> Unit
) : () -> Unit {
    override fun invoke() {
        val url = Constants.get("mega_gateway_url", "https://api.gateway.example")
        // AgreeTermsCallback forwards the result unchanged.
        Gateway.agreeTerms(url, agreed, AgreeTermsCallback(callback))
    }
}
