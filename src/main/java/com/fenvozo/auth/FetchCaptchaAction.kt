/*
 * Requests a captcha from the gateway on each call, relaying the result, key and image URL to the
 * given callback.
 */
package com.fenvozo.auth

import com.fenvozo.base.constants.Constants

class FetchCaptchaAction(
    val callback: LinkCallback
) : () -> Unit {
    override fun invoke() {
        val baseUrl =
            Constants.get("mega_gateway_url", "https://api.gateway.example")
        Gateway.fetchCaptcha(baseUrl, CaptchaCallbackAdapter(callback))
    }
}
