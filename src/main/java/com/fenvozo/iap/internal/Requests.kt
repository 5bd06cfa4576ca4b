/*
 * The platform calls both stores make, as top-level functions. `iap` is the store that asks.
 */
package com.fenvozo.iap.internal

import android.app.Activity
import com.fenvozo.auth.Auth
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.localization.Localization
import com.fenvozo.base.network.Response
import com.fenvozo.base.result.Result
import com.fenvozo.iap.Product
import org.json.JSONArray
import org.json.JSONObject

/**
 * The platform's products of `market`, as Products and as their JSON keyed by the market's
 * product id (in-app, then subscriptions); the callback runs on the UI thread. A null serverUrl or
 * header means the defaults.
 */
internal fun fetchStoveProducts(
    iap: IAP,
    activity: Activity,
    market: String,
    serverUrl: String?,
    header: Map<String, String>?,
    callback: (Result, List<Product>, Map<String, JSONObject>, Map<String, JSONObject>) -> Unit
) {
    Gateway.fetchProducts(serverUrl, header ?: getDefaultHeader(iap, activity), market, ProductsResultHandler(callback, iap))
}

/**
 * The user's voided purchases (refunded or charged back); the callback runs on the UI thread.
 */
internal fun fetchVoidedPurchases(iap: IAP, activity: Activity, callback: (Result, JSONArray) -> Unit) {
    Gateway.fetchVoidedPurchases(getDefaultHeader(iap, activity), VoidedPurchasesHandler(callback))
}

internal fun getDefaultHeader(iap: IAP, activity: Activity): Map<String, String> = mapOf(
    "Authorization" to "bearer ${Auth.accessToken?.token}",
    "Accept-Language" to Localization.getLanguageString(activity)
)

internal fun getDefaultBody(iap: IAP, market: String, userId: String, deliveryMethod: DeliveryMethod): JSONObject = JSONObject()
    .put("market_code", market)
    .put("market_game_id", Constants["market_game_id", ""])
    .put("user_id", userId)
    .put("delivery_method", deliveryMethod.name)

/**
 * With the platform's GUID option on, purchases belong to the game's own user id (the custom
 * billing GUID) instead of the member number.
 */
internal fun useCustomBillingGUID(iap: IAP): Boolean = Constants.enableGUID

/**
 * An error that the API gateway (Kong) in front of the platform answered itself, so the purchase
 * was never judged: Kong marks its own answers with X-Kong-Response-Latency.
 */
internal fun isKongError(iap: IAP, result: Result, response: Response?): Boolean =
    !result.isSuccessful && response?.allHeaderFields?.keys?.any { it.equals("X-Kong-Response-Latency", true) } == true
