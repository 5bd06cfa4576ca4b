/*
 * A product as the game sees it: the platform's product merged with the market's details. `from`
 * reads the JSON that toJSONObject writes (Unity passes it back); type and productIdentifier are
 * required, the rest falls back to empty values.
 */
package com.fenvozo.iap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class Product(
    val type: ProductType,
    val productIdentifier: String,
    val stoveProductId: String,
    val localizedTitle: String,
    val localizedDescription: String,
    val price: String,
    val priceCurrencyCode: String,
    val priceAmountMicros: Double,
    var state: ProductState,
    val isGift: Boolean,
    val isLimit: Boolean,
    val isOoap: Boolean,
    val subscriptionPeriod: String,
    val freeTrialPeriods: List<String>
) {
    fun toJSONObject(): JSONObject = JSONObject()
        .put("type", type.name)
        .put("productIdentifier", productIdentifier)
        .put("stoveProductId", stoveProductId)
        .put("localizedTitle", localizedTitle)
        .put("localizedDescription", localizedDescription)
        .put("price", price)
        .put("priceCurrencyCode", priceCurrencyCode)
        .put("priceAmountMicros", priceAmountMicros)
        .put("state", state.name)
        .put("isGift", isGift)
        .put("isLimit", isLimit)
        .put("isOoap", isOoap)
        .put("subscriptionPeriod", subscriptionPeriod)
        .put("freeTrialPeriods", JSONArray(freeTrialPeriods))

    companion object {
        /**
         * Null for text that is not JSON, lacks type or productIdentifier, or names an unknown
         * type or state.
         */
        fun from(jsonString: String): Product? {
            return try {
                val json = JSONObject(jsonString)
                val trials = json.optJSONArray("freeTrialPeriods") ?: JSONArray()
                Product(
                    ProductType.valueOf(json.getString("type")),
                    json.getString("productIdentifier"),
                    json.optString("stoveProductId"),
                    json.optString("localizedTitle"),
                    json.optString("localizedDescription"),
                    json.optString("price"),
                    json.optString("priceCurrencyCode"),
                    json.optDouble("priceAmountMicros", 0.0),
                    ProductState.valueOf(json.optString("state", ProductState.Available.name)),
                    json.optBoolean("isGift"),
                    json.optBoolean("isLimit"),
                    json.optBoolean("isOoap"),
                    json.optString("subscriptionPeriod"),
                    List(trials.length()) { trials.getString(it) }
                )
            } catch (e: JSONException) {
                null
            } catch (e: IllegalArgumentException) {
                null
            }
        }
    }
}
