/*
 * The platform's billing endpoints, under Constants' gateway_url. Every answer is
 * {"code", "message", "value"}: code 0 is success, another code a server error with the message.
 */
package com.fenvozo.iap.internal

import android.app.Activity
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.network.HttpMethod
import com.fenvozo.base.network.Network
import com.fenvozo.base.network.Request
import com.fenvozo.base.network.Response
import com.fenvozo.base.result.Result
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal object Gateway {
    private val url: String
        get() = Constants["gateway_url", ""] + "/billing/v1"

    /**
     * The page that lists the user's voided purchases and lets the user pay them again.
     */
    val repaymentUrl: String
        get() = "$url/repayment"

    /**
     * Starts a purchase on the platform and gives its transaction id (tid).
     */
    fun initialize(activity: Activity, header: Map<String, String>, body: JSONObject, listener: (Result, String?) -> Unit) {
        request(HttpMethod.POST, "$url/purchases", header, body) { result, _, value -> listener(result, value?.optString("tid")) }
    }

    /**
     * Has the platform verify a store purchase; the answer carries the platform's tid and the
     * additional info kept with the purchase (its service order id).
     */
    fun verify(
        activity: Activity,
        type: VerifyType,
        receipt: Receipt,
        header: Map<String, String>,
        body: JSONObject,
        listener: (Result, Response?, String?, String?) -> Unit
    ) {
        request(HttpMethod.POST, "$url/purchases/${receipt.sellerTransactionId}/verify?verify_type=${type.name}", header, body) { result, response, value ->
            listener(result, response, value?.optString("tid"), value?.optString("additional_info"))
        }
    }

    /**
     * The market's products on the platform, in-app and subscriptions, each keyed by the market's
     * product id.
     */
    fun fetchProducts(serverUrl: String?, header: Map<String, String>, market: String, listener: (Result, Map<String, JSONObject>, Map<String, JSONObject>) -> Unit) {
        request(HttpMethod.GET, "${serverUrl ?: url}/products?market=$market", header, null) { result, _, value ->
            val inApp = value?.optJSONObject("inapp") ?: JSONObject()
            val subs = value?.optJSONObject("subs") ?: JSONObject()
            listener(result, inApp.keys().asSequence().associateWith { inApp.getJSONObject(it) }, subs.keys().asSequence().associateWith { subs.getJSONObject(it) })
        }
    }

    fun fetchVoidedPurchases(header: Map<String, String>, listener: (Result, JSONArray) -> Unit) {
        request(HttpMethod.GET, "$url/voided-purchases", header, null) { result, _, value ->
            listener(result, value?.optJSONArray("voided_purchases") ?: JSONArray())
        }
    }

    /**
     * value is null unless the call succeeded.
     */
    private fun request(method: HttpMethod, url: String, header: Map<String, String>, body: JSONObject?, listener: (Result, Response?, JSONObject?) -> Unit) {
        val request = Request(url, method, body?.toString()?.toByteArray() ?: ByteArray(0), "application/json", header)
            .setModule("IAP")
            .setVersion("2.8.2")
        Network.performRequest(request) { result, response ->
            if (!result.isSuccessful) {
                return@performRequest listener(result, response, null)
            }
            try {
                val json = JSONObject(response!!.body.toString(Charsets.UTF_8))
                val code = json.getInt("code")
                if (code == 0) {
                    listener(Result.successResult, response, json.optJSONObject("value") ?: JSONObject())
                } else {
                    listener(Result.makeServerErrorResult(code, json.optString("message")), response, null)
                }
            } catch (e: JSONException) {
                listener(Result.makeServerErrorResult(-1, e.toString()), response, null)
            }
        }
    }
}
