/*
 * Task for the UI thread that reports success with the provider's map, read when it runs rather
 * than when it is created.
 */
package com.fenvozo.auth.naver

import com.fenvozo.base.result.Result

class SuccessNotifier (private val provider: NaverProvider,
                           private val  listener: (result: Result, map: Map<String, String>) -> Unit) : () -> Unit {

    override fun invoke() {
        listener.invoke(Result.successResult, provider.map)
    }
}
