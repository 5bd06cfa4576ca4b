/*
 * Fetches the terms of use for the current service, language and region from the terms-of-service
 * Gateway, handing the caller's callback to DisagreedTermsHandler, which gets the result.
 */
package com.fenvozo.auth

import android.content.Context
import com.fenvozo.auth.termsofservice.Gateway
import com.fenvozo.auth.termsofservice.TermsOfServiceData
import com.fenvozo.base.result.Result
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.localization.Localization

class TermsOfUseFetcher(
    val context: Context,
    val callback: (Result, List<TermsOfServiceData>) -> Unit
) : () -> Unit {
    /**
     * Reads gateway, service, language and region settings on each call, adds the bearer token
     * header, and hands the result to DisagreedTermsHandler.
     */
    override fun invoke() {
        val baseUrl =
            Constants.get("mega_gateway_url", "https://api.gateway.example")
        val serviceId = Constants.get("service_id", "")
        val language = Localization.getLanguageString(context)
        val region = Constants.get("nation", "")
        val accessToken = Auth.accessToken
        // The map is built by hand, not with makeHeaders, so it holds only the Authorization
        // header.
        val headers = mapOf("Authorization" to "bearer ${accessToken?.token}")
        // This Gateway is the imported termsofservice one, not the auth package's.
        Gateway.fetchTermsOfUse(
            baseUrl, serviceId, language, region, headers,
            DisagreedTermsHandler(context, callback)
        )
    }
}
