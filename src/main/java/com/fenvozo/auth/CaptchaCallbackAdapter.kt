package com.fenvozo.auth

import com.fenvozo.base.result.Result

class CaptchaCallbackAdapter(
    val callback: (Result, String?, String?) -> Unit
) : (Result, String?, String?) -> Unit {
    /**
     * Forwards the result and both optional strings in order, and either may be null.
     */
    override fun invoke(result: Result, value1: String?, value2: String?) {
        callback(result, value1, value2)
    }
}
