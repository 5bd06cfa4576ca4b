package com.fenvozo.member.auth

import com.fenvozo.base.result.Result

/**
 * Passes result, captcha key and image URL straight through to the wrapped callback.
 */
class CaptchaReloadCallback(
    private val captchaCallback: (Result, String?, String?) -> Unit
) : (Result, String?, String?) -> Unit {
    override fun invoke(result: Result, captchaKey: String?, imageUrl: String?) {
        captchaCallback(result, captchaKey, imageUrl)
    }
}
