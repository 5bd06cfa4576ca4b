/*
 * Relays a captcha result with its key and image URL, either possibly null, to the wrapped
 * callback unchanged.
 */
package com.fenvozo.auth

import com.fenvozo.base.result.Result

class CaptchaCallbackAdapter(
    val callback: (Result, String?, String?) -> Unit
) : (Result, String?, String?) -> Unit {
    override fun invoke(result: Result, captchaKey: String?, imageUrl: String?) {
        callback(result, captchaKey, imageUrl)
    }
}
