/*
 * Works like FetchResultDelivery but for reload: it holds the result, captcha key and URL and
 * passes them unchanged to the listener when run.
 */
package com.fenvozo.member.auth.captcha

import com.fenvozo.base.result.Result

internal class ReloadResultDelivery(
    private val listener: (result: Result, captchaKey: String?, captchaUrl: String?) -> Unit,
    private val result: Result,
    private val captchaKey: String?,
    private val captchaUrl: String?
) : () -> Unit {
    override fun invoke() {
        listener(result, captchaKey, captchaUrl)
    }
}
