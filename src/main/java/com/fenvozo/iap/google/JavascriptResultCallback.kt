/*
 * Sends a result back to the page shown by RepaymentActivity as JSON shaped {"result": ...},
 * addressed by callbackId.
 */
package com.fenvozo.iap.google

import com.fenvozo.base.result.Result
import org.json.JSONObject

internal class JavascriptResultCallback(
    private val result: Result,
    private val activity: RepaymentActivity,
    private val callbackId: String
) : Function0<Unit> {
    override operator fun invoke() {
        val payload = JSONObject()
        payload.put("result", result.toJSONObject())

        activity.javascriptCallback(callbackId, payload.toString(), null)
    }
}
