/*
 * Holds the three order identifiers of one purchase and converts them to and from JSON. `from`
 * parses a JSON string, and `toJSONObject` writes the same three keys back. Null fields are
 * written as empty strings, so a round trip through JSON turns a null identifier into "".
 */
package com.fenvozo.iap

import com.fenvozo.base.json.putIgnoreException
import org.json.JSONException
import org.json.JSONObject

data class PurchaseDetail(val transactionId: String?, val marketOrderId: String?, val serviceOrderId: String?) {
    companion object {
        private const val TransactionIdKey = "transactionId"
        private const val MarketOrderIdKey = "marketOrderId"
        private const val ServiceOrderIdKey = "serviceOrderId"
        /**
         * Returns null instead of a partly filled detail whenever the text is not valid JSON or
         * any of the three keys is missing, because `getString` throws JSONException in those
         * cases.
         */
        fun from(jsonString: String): PurchaseDetail? {
            return try {
                val jsonObject = JSONObject(jsonString)
                val transactionId = jsonObject.getString(TransactionIdKey)
                val marketOrderId = jsonObject.getString(MarketOrderIdKey)
                val serviceOrderId = jsonObject.getString(ServiceOrderIdKey)
                PurchaseDetail(transactionId, marketOrderId, serviceOrderId)
            } catch (e: JSONException) {
                null
            }
        }
    }

    fun toJSONObject(): JSONObject {
        return JSONObject().apply {
            // Null fields become "", so every key is always present in the output object.
            putIgnoreException(TransactionIdKey, transactionId ?: "")
            putIgnoreException(MarketOrderIdKey, marketOrderId ?: "")
            putIgnoreException(ServiceOrderIdKey, serviceOrderId ?: "")
        }
    }

    override fun toString(): String {
        return "PurchaseDetail(transactionId='$transactionId', marketOrderId='$marketOrderId', serviceOrderId='$serviceOrderId')"
    }
}
