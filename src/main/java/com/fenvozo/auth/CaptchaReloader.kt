/*
 * Asks the gateway, whose base URL comes from the mega_gateway_url constant, to reload the
 * captcha, and passes the result, captcha id and captcha to the stored listener.
 */
package com.fenvozo.auth

import com.fenvozo.base.constants.Constants

class CaptchaReloader(private val captchaCallback: CaptchaListener) : () -> Unit {

    override fun invoke() {
        val domain = Constants.get("mega_gateway_url", "https://api.gateway.example")
        Gateway.reloadCaptcha(domain) { result, captchaId, captcha ->
            captchaCallback(result, captchaId, captcha)
        }
    }
}
