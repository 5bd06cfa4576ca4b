/*
 * The purchase options Unity may pass with startPurchaseWithOption: the user limit code (sent as
 * price_limit_code) and a reserved value the server keeps with the purchase. Either may be absent.
 */
package com.fenvozo.iap

import org.json.JSONException
import org.json.JSONObject

class Optional(val userLimitCode: String?, val reserved: String?) {
    fun toJSONObject(): JSONObject = JSONObject().put("userLimitCode", userLimitCode).put("reserved", reserved)

    companion object {
        /**
         * Null when the text is not a JSON object.
         */
        fun from(jsonString: String): Optional? {
            return try {
                val json = JSONObject(jsonString)
                Optional(json.optString("userLimitCode").ifEmpty { null }, json.optString("reserved").ifEmpty { null })
            } catch (e: JSONException) {
                null
            }
        }
    }
}
