/*
 * Talks to the terms-of-service server: it loads terms for registration, reads which terms the
 * user has disagreed with, and posts agreement choices. Each call builds a Request and passes it
 * to Network.performRequest. The response is handled in the same way every time: a failed HTTP
 * result goes straight to the listener, a nonzero "code" in the body becomes a server error, and a
 * JSONException becomes a server error with code -1. getServiceId supplies this platform's own
 * service id and is used to split terms and build queries.
 */
package com.fenvozo.auth.termsofservice

import com.fenvozo.auth.Auth
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.network.HttpMethod
import com.fenvozo.base.network.Network
import com.fenvozo.base.network.Request
import com.fenvozo.base.result.Result
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal object Gateway {
    /**
     * Picks a fixed id from the "environment" constant. An absent value falls back to "live", and
     * any unlisted environment also gets the live id. Both qa and qa2 map to the same id.
     */
    fun getServiceId(): String =
        when (Constants.get("environment", "live")) {
            "sandbox" -> "222"
            "qa" -> "274"
            "qa2" -> "274"
            "dev" -> "Stove"
            "live" -> "10"
            else -> "10"
        }

    /**
     * Flattens the nested response into one list. Every item takes its parent's service_id, which
     * is an empty string when missing. Parents without contents_list are skipped, as are items for
     * which TermsOfServiceData.from returns null. A non-object element makes getJSONObject throw,
     * and the caller's catch handles that.
     */
    private fun parseTermsOfServiceGUIDDataList(array: JSONArray): List<TermsOfServiceData> {
        val list = mutableListOf<TermsOfServiceData>()

        for (index in 0 until array.length()) {
            val data = array.getJSONObject(index)
            val serviceId = data.optString("service_id")
            val contentsList = data.optJSONArray("contents_list") ?: continue

            for (innerIndex in 0 until contentsList.length()) {
                val item = contentsList.getJSONObject(innerIndex)
                val termsOfServiceData = TermsOfServiceData.from(serviceId, item) ?: continue

                list.add(termsOfServiceData)
            }
        }

        return list
    }

    /**
     * Sends one service_infos entry per group. Terms whose serviceId equals getServiceId() form
     * one group. All other terms are merged under the configured "service_id" whatever their own
     * ids. In live, terms with ids "10", "10" and "55" give two entries: "10" and the configured
     * id.
     */
    fun agreeTerms(
        serverUrl: String,
        list: List<TermsOfServiceData>,
        listener: (Result) -> Unit,
    ) {
        val url = serverUrl + "/stove-terms/v3.0/agree"
        val accessToken = Auth.accessToken
        val headers =
            mapOf(
                "Authorization" to "bearer ${accessToken?.token}",
            )

        val body = JSONObject()

        body.putIgnoreException("nation", Constants.get("nation", ""))
        body.putIgnoreException("viewarea_id", "STC_REMO")

        val serviceInfos = JSONArray()

        val stoveTerms = mutableListOf<TermsOfServiceData>()
        val gameTerms = mutableListOf<TermsOfServiceData>()

        for (term in list) {
            if (term.serviceId == getServiceId()) {
                stoveTerms.add(term)
            } else {
                gameTerms.add(term)
            }
        }

        if (stoveTerms.isNotEmpty()) {
            val serviceInfo = JSONObject()

            serviceInfo.putIgnoreException("service_id", getServiceId())

            val selectList = JSONArray()
            for (term in stoveTerms) {
                // Required terms are never sent; only optional ones carry an agree_yn of Y or N.
                if (term.isRequired) continue

                val selectItem = JSONObject()
                selectItem.putIgnoreException("select_type", term.type)
                if (term.isAgreed) {
                    selectItem.putIgnoreException("agree_yn", "Y")
                } else {
                    selectItem.putIgnoreException("agree_yn", "N")
                }
                selectList.put(selectItem)
            }

            // A group that has only required terms still sends its service_id, just without a
            // select_list key.
            if (selectList.length() > 0) {
                serviceInfo.putIgnoreException("select_list", selectList)
            }

            serviceInfos.put(serviceInfo)
        }

        if (gameTerms.isNotEmpty()) {
            val serviceInfo = JSONObject()

            serviceInfo.putIgnoreException("service_id", Constants.get("service_id", ""))

            val selectList = JSONArray()
            for (term in gameTerms) {
                if (term.isRequired) continue

                val selectItem = JSONObject()
                selectItem.putIgnoreException("select_type", term.type)
                if (term.isAgreed) {
                    selectItem.putIgnoreException("agree_yn", "Y")
                } else {
                    selectItem.putIgnoreException("agree_yn", "N")
                }
                selectList.put(selectItem)
            }

            if (selectList.length() > 0) {
                serviceInfo.putIgnoreException("select_list", selectList)
            }

            serviceInfos.put(serviceInfo)
        }

        // An empty input list still posts a body, with an empty service_infos array.
        body.putIgnoreException("service_infos", serviceInfos)

        val request =
            Request(
                url,
                HttpMethod.POST,
                body.toString().toByteArray(),
                "application/json",
                headers,
            ).setModule("Auth").setVersion("2.8.3")

        // The listener gets the HTTP result unchanged when the transport fails, so its code is not
        // a server code.
        Network.performRequest(request) { httpResult, response ->
            if (!httpResult.isSuccessful) {
                listener(httpResult)

                return@performRequest
            }

            try {
                // Kotlin's String(ByteArray) decodes the body as UTF-8.
                val responseBodyString = String(response!!.body)
                val responseData = JSONObject(responseBodyString)
                // getInt and getString throw JSONException when a key is missing, which sends the
                // call to the -1 error path.
                val code = responseData.getInt("code")
                val msg = responseData.getString("message")

                if (code != 0) {
                    listener(Result.makeServerErrorResult(code, msg))

                    return@performRequest
                }

                listener(Result.successResult)
            } catch (ex: JSONException) {
                listener(Result.makeServerErrorResult(-1, ex.toString()))
            }
        }
    }

    /**
     * Sends a GET to the same agree path with two comma-joined service ids, the caller's and this
     * platform's. It returns every disagree_terms_nos number across all list items as one flat
     * list, keeping duplicates, so [3,5] and [5] give [3,5,5]. Any item without that array fails
     * the whole call with -1 and an empty list.
     */
    fun fetchTermsOfUse(
        serverUrl: String,
        serviceId: String,
        lang: String,
        nation: String,
        headers: Map<String, String>,
        listener: (Result, List<Int>) -> Unit,
    ) {
        // String.format inserts nation and the ids into the query as they are, without URL
        // encoding.
        val url =
            serverUrl + "/stove-terms/v3.0/agree" + String.format(
                "?nation=%s&service_id=%s&viewarea_id=STC_REMO",
                nation,
                "$serviceId,${getServiceId()}",
            )

        val request =
            Request(
                url,
                HttpMethod.GET,
                ByteArray(0),
                "application/json",
                headers,
            ).setModule("Auth").setVersion("2.8.3")

        Network.performRequest(request) { httpResult, response ->
            if (!httpResult.isSuccessful) {
                listener(httpResult, emptyList())

                return@performRequest
            }

            try {
                val responseBodyString = String(response!!.body)
                val responseData = JSONObject(responseBodyString)
                val code = responseData.getInt("code")
                val msg = responseData.getString("message")

                // On every failure path the list is empty, so callers must check the Result rather
                // than treat an empty list as meaning no disagreements.
                if (code != 0) {
                    listener(Result.makeServerErrorResult(code, msg), emptyList())

                    return@performRequest
                }

                val value = responseData.getJSONObject("value")
                val list = value.getJSONArray("list")
                val rejectTermsNos = mutableListOf<Int>()

                for (index in 0 until list.length()) {
                    val item = list.getJSONObject(index)
                    val termsNosArray = item.getJSONArray("disagree_terms_nos")

                    for (i in 0 until termsNosArray.length()) {
                        rejectTermsNos.add(termsNosArray.getInt(i))
                    }
                }

                listener(Result.successResult, rejectTermsNos)
            } catch (ex: JSONException) {
                listener(Result.makeServerErrorResult(-1, ex.toString()), emptyList())
            }
        }
    }

    /**
     * Requests the texts of the terms for the given services in mobile format. It parses
     * service_infos into a flat TermsOfServiceData list through parseTermsOfServiceGUIDDataList.
     */
    fun getForRegister(
        serverUrl: String,
        lang: String,
        nation: String,
        services: List<String>,
        listener: (Result, List<TermsOfServiceData>) -> Unit,
    ) {
        // Joins the ids with commas and no trailing comma: ["10","55"] gives "10,55". An empty
        // list gives an empty service_id parameter.
        var targetServiceIds = ""

        for (serviceId in services) {
            targetServiceIds +=
                if (targetServiceIds.isEmpty()) {
                    serviceId
                } else {
                    ",$serviceId"
                }
        }

        val query =
            String.format(
                "?service_id=%s&viewarea_id=STC_REMO&nation=%s&lang=%s&text_yn=Y&text_format=MOBILE",
                targetServiceIds,
                nation,
                lang,
            )
        val url = "$serverUrl/tos/v3.0/contents$query"
        val request =
            Request(
                url,
                HttpMethod.GET,
                ByteArray(0),
                "application/json",
                mapOf(),
            ).setModule("Auth").setVersion("2.8.3")

        Network.performRequest(request) { httpResult, response ->
            if (!httpResult.isSuccessful) {
                listener(httpResult, emptyList())

                return@performRequest
            }

            try {
                val responseBodyString = String(response!!.body)
                val responseData = JSONObject(responseBodyString)
                val code = responseData.getInt("code")
                val msg = responseData.getString("message")

                if (code != 0) {
                    listener(Result.makeServerErrorResult(code, msg), emptyList())

                    return@performRequest
                }

                // A response whose value has no service_infos array throws, so the listener gets
                // -1 and an empty list instead of a success.
                val value = responseData.getJSONObject("value")
                val array = value.getJSONArray("service_infos")
                val list = parseTermsOfServiceGUIDDataList(array)

                listener(Result.successResult, list)
            } catch (ex: JSONException) {
                listener(Result.makeServerErrorResult(-1, ex.toString()), emptyList())
            }
        }
    }
}
