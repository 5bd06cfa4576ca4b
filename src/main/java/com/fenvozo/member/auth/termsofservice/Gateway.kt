/*
 * Calls the terms-of-service server. agreeTerms posts the user's choices on optional terms,
 * getForRegister loads term contents for several service ids, and fetchTermsOfUse reads which term
 * numbers the user has not agreed to. Each method builds a Request tagged with module and version
 * and passes it to Network.performRequest with a matching callback class. Every callback forwards
 * transport failures unchanged, then parses the body. A nonzero "code" becomes a server error
 * carrying the body's message, and any JSONException becomes a server error with code -1.
 */
package com.fenvozo.member.auth.termsofservice

import com.fenvozo.base.constants.Constants
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.network.HttpMethod
import com.fenvozo.base.network.Network
import com.fenvozo.base.network.Request
import com.fenvozo.base.network.Response
import com.fenvozo.base.result.Result
import com.fenvozo.member.auth.Auth
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object Gateway {
    /**
     * Maps the "environment" constant, which defaults to "live", to a service id. Any value not
     * listed falls to the live branch: "qa2" gives "274", and an unknown "staging" gives "10".
     */
    fun getServiceIdForEnvironment(): String {
        val env = Constants.get("environment", "live")
        return when (env) {
            "sandbox" -> "222"
            "dev" -> "Stove"
            "qa", "qa2" -> "274"
            else -> "10" // live
        }
    }

    fun agreeTerms(
        serverUrl: String,
        list: List<TermsOfServiceData>,
        listener: (Result) -> Unit
    ) {
        val url = "$serverUrl/stove-terms/v3.0/agree"
        val accessToken = Auth.accessToken
        val headers = mapOf("Authorization" to "bearer ${accessToken?.token}")

        val body = JSONObject().apply {
            putIgnoreException("nation", Constants.get("nation", ""))
            putIgnoreException("viewarea_id", "STC_REMO")

            // Gets at most two entries: the environment-service group first, then the member
            // group. The list is empty when list is empty.
            val serviceInfos = JSONArray()

            // Split terms by service
            val stoveTerms = mutableListOf<TermsOfServiceData>()
            val memberTerms = mutableListOf<TermsOfServiceData>()

            // A term goes to stoveTerms only when its serviceId equals the current environment id.
            // Every other term goes to memberTerms, whatever its own id, and is later sent under
            // the configured service_id.
            list.forEach { termData ->
                if (termData.serviceId == getServiceIdForEnvironment()) {
                    stoveTerms.add(termData)
                } else {
                    memberTerms.add(termData)
                }
            }

            // Add Stove terms
            if (stoveTerms.isNotEmpty()) {
                val serviceInfo = JSONObject().apply {
                    putIgnoreException("service_id", getServiceIdForEnvironment())

                    val selectList = JSONArray()
                    // Required terms are skipped, so only optional terms are reported, each with a
                    // Y/N flag. For example, one required term plus one optional agreed term give
                    // a select_list of a single {select_type, agree_yn:"Y"}.
                    stoveTerms.forEach { termData ->
                        if (!termData.isRequired) {
                            val termJson = JSONObject().apply {
                                putIgnoreException("select_type", termData.type)
                                if (termData.isAgreed) {
                                    putIgnoreException("agree_yn", "Y")
                                } else {
                                    putIgnoreException("agree_yn", "N")
                                }
                            }
                            selectList.put(termJson)
                        }
                    }

                    // If every term in the group is required, select_list is left out, but the
                    // entry is still sent with only its service_id.
                    if (selectList.length() > 0) {
                        putIgnoreException("select_list", selectList)
                    }
                }
                serviceInfos.put(serviceInfo)
            }

            // Add member terms
            if (memberTerms.isNotEmpty()) {
                val serviceInfo = JSONObject().apply {
                    // The member group uses the configured service_id, which becomes "" when that
                    // constant is unset.
                    putIgnoreException("service_id", Constants.get("service_id", ""))

                    val selectList = JSONArray()
                    memberTerms.forEach { termData ->
                        if (!termData.isRequired) {
                            val termJson = JSONObject().apply {
                                putIgnoreException("select_type", termData.type)
                                if (termData.isAgreed) {
                                    putIgnoreException("agree_yn", "Y")
                                } else {
                                    putIgnoreException("agree_yn", "N")
                                }
                            }
                            selectList.put(termJson)
                        }
                    }

                    if (selectList.length() > 0) {
                        putIgnoreException("select_list", selectList)
                    }
                }
                serviceInfos.put(serviceInfo)
            }

            // service_infos is always written, even as an empty array.
            putIgnoreException("service_infos", serviceInfos)
        }

        val request = Request(
            url = url,
            httpMethod = HttpMethod.POST,
            body = body.toString().toByteArray(),
            contentType = "application/json",
            headers = headers
        ).setModule("MemberAuth")
            .setVersion("2.8.3")

        Network.performRequest(request, AgreeTermsCallback(listener))
    }

    fun getForRegister(
        serverUrl: String,
        lang: String,
        nation: String,
        services: List<String>,
        listener: (Result, List<TermsOfServiceData>) -> Unit
    ) {
        // Joins the ids with commas, so ["10","274"] becomes "10,274" and an empty list leaves
        // service_id blank in the query.
        var serviceListString = ""
        for (service in services) {
            serviceListString = if (serviceListString.isEmpty()) service else "$serviceListString,$service"
        }
        val url = "$serverUrl/tos/v3.0/contents" + String.format(
            "?service_id=%s&viewarea_id=STC_REMO&nation=%s&lang=%s&text_yn=Y&text_format=MOBILE",
            serviceListString,
            nation,
            lang
        )

        val request = Request(
            url = url,
            httpMethod = HttpMethod.GET,
            contentType = "application/json"
        ).setModule("MemberAuth")
            .setVersion("2.8.3")

        Network.performRequest(request, GetForRegisterCallback(listener))
    }

    fun fetchTermsOfUse(
        serverUrl: String,
        serviceId: String,
        nation: String,
        headers: Map<String, String>,
        listener: (Result, List<Int>) -> Unit
    ) {
        // Always queries the caller's service and the environment service together: serviceId "99"
        // in live gives "99,10".
        val serviceIds = "$serviceId,${getServiceIdForEnvironment()}"
        val url = "$serverUrl/stove-terms/v3.0/agree" + String.format(
            "?nation=%s&service_id=%s&viewarea_id=STC_REMO",
            nation,
            serviceIds
        )

        // Unlike agreeTerms, this uses the caller's headers as given and adds no Authorization
        // header of its own.
        val request = Request(
            url = url,
            httpMethod = HttpMethod.GET,
            contentType = "application/json",
            headers = headers
        ).setModule("MemberAuth")
            .setVersion("2.8.3")

        Network.performRequest(request, FetchTermsOfUseCallback(listener))
    }

    /**
     * Flattens every service's contents_list into one list and tags each item with its service's
     * id. A missing service_id becomes "" through optString. A service with no contents_list adds
     * nothing, and items for which TermsOfServiceData.from returns null are dropped. A non-object
     * element throws JSONException, which the calling callback turns into a -1 error.
     */
    private fun parseTermsOfServiceDataList(serviceInfoJSONArray: JSONArray): List<TermsOfServiceData> {
        val dataList = mutableListOf<TermsOfServiceData>()

        for (serviceIdx in 0 until serviceInfoJSONArray.length()) {
            val serviceInfoJSONObject = serviceInfoJSONArray.getJSONObject(serviceIdx)
            val serviceId = serviceInfoJSONObject.optString("service_id")
            val contentsListJSONArray = serviceInfoJSONObject.optJSONArray("contents_list")

            if (contentsListJSONArray != null) {
                for (contentIdx in 0 until contentsListJSONArray.length()) {
                    val contentsJSONObject = contentsListJSONArray.getJSONObject(contentIdx)
                    val termData = TermsOfServiceData.from(
                        serviceId,
                        contentsJSONObject
                    )

                    if (termData != null) {
                        dataList.add(termData)
                    }
                }
            }
        }

        return dataList
    }

    /**
     * Reduces the agree response to success or error and carries no data beyond the Result.
     */
    class AgreeTermsCallback(private val listener: (Result) -> Unit) : (Result, Response?) -> Unit {
        override fun invoke(result: Result, response: Response?) {
            if (!result.isSuccessful) {
                listener(result)
                return
            }

            try {
                // The bytes are decoded with the platform default charset.
                val responseBytes = response!!.body

                val responseBodyJSONObject = JSONObject(String(responseBytes))

                val resultCode = responseBodyJSONObject.getInt("code") // Success code is 0
                // getString throws when "message" is missing, so such a body reports a -1 error
                // even when code is 0.
                val resultMessage = responseBodyJSONObject.getString("message")

                if (resultCode != 0) {
                    listener(Result.makeServerErrorResult(resultCode, resultMessage))
                    return
                }

                listener(Result.successResult)
            } catch (e: JSONException) {
                // Parse failures use -1 with the exception text, which keeps them apart from codes
                // the server returns.
                listener(Result.makeServerErrorResult(-1, e.toString()))
            }
        }
    }

    /**
     * Returns every disagreed term number from the response, with an empty list on every failure
     * path.
     */
    class FetchTermsOfUseCallback(private val listener: (Result, List<Int>) -> Unit) : (Result, Response?) -> Unit {
        override fun invoke(result: Result, response: Response?) {
            if (!result.isSuccessful) {
                listener(result, emptyList())
                return
            }

            try {
                val responseBytes = response!!.body

                val responseBodyJSONObject = JSONObject(String(responseBytes))

                val resultCode = responseBodyJSONObject.getInt("code") // Success code is 0
                val resultMessage = responseBodyJSONObject.getString("message")

                if (resultCode != 0) {
                    listener(Result.makeServerErrorResult(resultCode, resultMessage), emptyList())
                    return
                }

                val valueJSONObject = responseBodyJSONObject.getJSONObject("value")
                val listJSONArray = valueJSONObject.getJSONArray("list")
                val disAgreementNumbers = mutableListOf<Int>()

                // Numbers from all list items are appended in order, and duplicates are kept:
                // [{disagree_terms_nos:[3,5]},{disagree_terms_nos:[5]}] gives [3,5,5].
                for (idx in 0 until listJSONArray.length()) {
                    val listItemJSONObject = listJSONArray.getJSONObject(idx)
                    // Each list item must have the disagree_terms_nos array; one item without it
                    // fails the whole result with -1 and discards numbers already collected.
                    val disagreeTermsNosJSONArray = listItemJSONObject.getJSONArray("disagree_terms_nos")

                    for (j in 0 until disagreeTermsNosJSONArray.length()) {
                        disAgreementNumbers.add(disagreeTermsNosJSONArray.getInt(j))
                    }
                }

                listener(Result.successResult, disAgreementNumbers)
            } catch (e: JSONException) {
                listener(Result.makeServerErrorResult(-1, e.toString()), emptyList())
            }
        }
    }

    /**
     * Returns the term contents for registration as parsed TermsOfServiceData, with an empty list
     * on every failure path.
     */
    class GetForRegisterCallback(private val listener: (Result, List<TermsOfServiceData>) -> Unit) : (Result, Response?) -> Unit {
        override fun invoke(result: Result, response: Response?) {
            if (!result.isSuccessful) {
                listener(result, emptyList())
                return
            }

            try {
                val responseBytes = response!!.body

                val responseBodyJSONObject = JSONObject(String(responseBytes))

                val resultCode = responseBodyJSONObject.getInt("code") // Success code is 0
                val resultMessage = responseBodyJSONObject.getString("message")

                if (resultCode != 0) {
                    listener(Result.makeServerErrorResult(resultCode, resultMessage), emptyList())
                    return
                }

                val valueJSONObject = responseBodyJSONObject.getJSONObject("value")
                // value.service_infos is required, but a missing contents_list inside one service
                // is tolerated by the parser.
                val serviceInfoJSONArray = valueJSONObject.getJSONArray("service_infos")
                val dataList = parseTermsOfServiceDataList(serviceInfoJSONArray)
                listener(Result.successResult, dataList)
            } catch (e: JSONException) {
                listener(Result.makeServerErrorResult(-1, e.toString()), emptyList())
            }
        }
    }
}
