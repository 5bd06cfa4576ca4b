package com.fenvozo.log

import org.json.JSONException
import org.json.JSONObject

/**
 * One event for the platform log. parameters goes out as action_param; additionalParameters are
 * put into the common log itself. A custom action also sends its categories and simple value.
 */
class LogEvent(
    val name: String,
    val parameters: JSONObject? = null,
    val isCustomAction: Boolean = false,
    val category1: String? = null,
    val category2: String? = null,
    val simpleValue: String? = null,
    val additionalParameters: JSONObject? = null
) {
    companion object {
        /**
         * Reads the JSON Unity sends, keyed by the member names. Null when the string is not a JSON
         * object with a name.
         */
        fun from(string: String): LogEvent? {
            return try {
                val json = JSONObject(string)
                LogEvent(
                    json.getString("name"),
                    json.optJSONObject("parameters"),
                    json.optBoolean("isCustomAction"),
                    json.optString("category1", null),
                    json.optString("category2", null),
                    json.optString("simpleValue", null),
                    json.optJSONObject("additionalParameters")
                )
            } catch (e: JSONException) {
                null
            }
        }
    }
}
