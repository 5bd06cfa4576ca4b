package com.fenvozo.auth.termsofservice

import com.fenvozo.base.json.putIgnoreException
import org.json.JSONException
import org.json.JSONObject

/**
 * One term of a service, as /tos/v3.0/contents lists it: {terms_no, select_type, required_yn,
 * title, contents}. isAgreed is the user's choice, sent with the agreement or the registration.
 */
class TermsOfServiceData(
    val serviceId: String,
    val sequence: Int,
    val type: String,
    val title: String,
    val contents: String,
    val isRequired: Boolean,
    var isAgreed: Boolean = false
) {
    fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.putIgnoreException("serviceId", serviceId)
        jsonObject.putIgnoreException("sequence", sequence)
        jsonObject.putIgnoreException("type", type)
        jsonObject.putIgnoreException("title", title)
        jsonObject.putIgnoreException("contents", contents)
        jsonObject.putIgnoreException("isRequired", isRequired)
        jsonObject.putIgnoreException("isAgreed", isAgreed)
        return jsonObject
    }

    companion object {
        /** An item without terms_no gives null. */
        fun from(serviceId: String, jsonObject: JSONObject): TermsOfServiceData? {
            return try {
                TermsOfServiceData(
                    serviceId,
                    jsonObject.getInt("terms_no"),
                    jsonObject.optString("select_type"),
                    jsonObject.optString("title"),
                    jsonObject.optString("contents"),
                    jsonObject.optString("required_yn") == "Y"
                )
            } catch (e: JSONException) {
                null
            }
        }
    }
}
