/*
 * Reports a billing initialization failure. When run, it passes the callback a result with domain
 * "com.fenvozo.iap" and code 40003, carrying the billing response code and debug message as
 * contents.
 */
package com.fenvozo.iap.google

import com.android.billingclient.api.BillingResult
import com.fenvozo.base.result.Result

class InitializeErrorCallback(
    private val billingResult: BillingResult,
    private val callback: (Result) -> Unit
) : () -> Unit {
    override fun invoke() {
        // The response code is converted to text so both content values are strings.
        val contents = mapOf(
            "responseCode" to billingResult.responseCode.toString(),
            "debugMessage" to billingResult.debugMessage,
        )
        callback.invoke(
            Result(
                domain = "com.fenvozo.iap",
                errorCode = 40003,
                message = "InitializeError",
                userInfo = contents,
            )
        )
    }
}
