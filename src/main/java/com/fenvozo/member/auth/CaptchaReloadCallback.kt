package com.fenvozo.member.auth

import com.fenvozo.base.result.Result

/**
 * Passes result, environment and message straight through to the wrapped callback.
 */
class CaptchaReloadCallback(
    private val captchaCallback: (Result, String?, String?) -> Unit
) : (Result, String?, String?) -> Unit {
    override fun invoke(result: Result, environment: String?, message: String?) {
        captchaCallback(result, environment, message)
    }
}
