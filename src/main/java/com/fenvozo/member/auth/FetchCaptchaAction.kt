/*
 * Requests a captcha from the gateway at the mega gateway URL, wrapping the caller's
 * CaptchaCallback in CaptchaCallbackAdapter for the reply.
 */
package com.fenvozo.member.auth

import com.fenvozo.base.constants.Constants

internal class FetchCaptchaAction(
    private val callback: CaptchaCallback
) : () -> Unit {
    override fun invoke() {
        val megaGatewayBaseUrl = Constants.get("mega_gateway_url", "https://api.gateway.example")
        Gateway.fetchCaptcha(megaGatewayBaseUrl, CaptchaCallbackAdapter(callback))
    }
}
