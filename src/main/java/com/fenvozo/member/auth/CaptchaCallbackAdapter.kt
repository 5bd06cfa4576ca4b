package com.fenvozo.member.auth

import com.fenvozo.base.result.Result

internal class CaptchaCallbackAdapter(
    val callback: (Result, String?, String?) -> Unit
) : (Result, String?, String?) -> Unit {
    /**
     * Passes result, captcha key and image URL through unchanged; either string may be null.
     */
    override fun invoke(result: Result, captchaKey: String?, imageUrl: String?) {
        callback(result, captchaKey, imageUrl)
    }
}
