/*
 * Starts the terms flow for the signed-in user. It asks the gateway for the terms of use of the
 * configured service and nation, with the current access token as a bearer header. The reply goes
 * to TermsOfServiceLoader, which fetches the full terms and filters them.
 */
package com.fenvozo.member.auth

import android.content.Context
import com.fenvozo.base.constants.Constants

/**
 * Terms of service를 요청하는 클래스
 */
internal class TermsOfServiceRequester(
    private val context: Context,
    private val callback: TermsOfServiceCallback
) : () -> Unit {

    override fun invoke() {
        val megaGatewayUrl = Constants.get("mega_gateway_url", "https://api.gateway.example")
        val serviceId = Constants.get("service_id", "")
        val nation = Constants.get("nation", "")
        val accessToken = Auth.accessToken
        // When no token is stored, the template renders null, so the header becomes bearer null.
        val headerMap = mapOf("Authorization" to "bearer ${accessToken?.token}")
        com.fenvozo.member.auth.termsofservice.Gateway
            .fetchTermsOfUse(
                megaGatewayUrl = megaGatewayUrl,
                serviceId = serviceId,
                nation = nation,
                headerMap = headerMap,
                callback = TermsOfServiceLoader(context, callback)
            )
    }
}
