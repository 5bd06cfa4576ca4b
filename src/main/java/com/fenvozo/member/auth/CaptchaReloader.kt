/*
 * Asks Gateway to reload a captcha against the configured gateway base URL and relays the outcome
 * through CaptchaReloadCallback.
 */
package com.fenvozo.member.auth

import com.fenvozo.base.constants.Constants

class CaptchaReloader(
    private val callback: CaptchaCallback
) : () -> Unit {
    override fun invoke() {
        val baseUrl = Constants.get("mega_gateway_url", "https://api.gateway.example")
        Gateway.reloadCaptcha(baseUrl, CaptchaReloadCallback(callback))
    }
}
