/*
 * Sends account, captcha and authentication requests to a server through the shared Network layer
 * and turns each JSON reply into a Result handed to a callback. Every request method builds a
 * Request, passes it to Network.performRequest, and in the callback follows one of three paths: a
 * transport failure is forwarded as the Result it arrived with, a parsed reply is mapped by its
 * status code to success or a server error, and a JSONException becomes a server error with code
 * -1. Two reply shapes are read, one keyed by code/message and one by return_code/return_message.
 * makeHeaders builds the header map that most request methods take as a parameter.
 */
package com.fenvozo.auth

import android.content.Context
import android.net.Uri
import com.fenvozo.auth.operation.Operation
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.network.HttpMethod
import com.fenvozo.base.network.Network
import com.fenvozo.base.network.Request
import com.fenvozo.base.result.Result
import com.fenvozo.base.util.Utils
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no fields, so its methods share no state and may be called in any order or at the same
 * time; each result reaches the caller only through the listener passed to that call.
 */
internal object Gateway {
    /**
     * Sends the JSON body with a DELETE request and reports plain success or a server error,
     * reading the code/message reply shape.
     */
    fun cancelGameWithdraw(serverUrl: String, headers: Map<String, String>, requestBody: JSONObject,
                           listener: (Result) -> Unit)
    {
        // service_id is looked up in Constants on every call, with an empty fallback, and is
        // interpolated as is rather than URL-encoded the way restrict builds its query.
        val requestURL = "$serverUrl/stove-terms/v3.0/withdraw/cancel?service_id=${Constants.get("service_id", "")}"
        val request = Request(
            requestURL,
            HttpMethod.DELETE,
            requestBody.toString().toByteArray(),
            "application/json",
            headers
        ).setModule("Auth").setVersion("2.8.3")

        // The response is read only when requestResult is successful; otherwise the listener
        // receives requestResult itself.
        Network.performRequest(request) { requestResult, response ->
            if (requestResult.isSuccessful)
            {
                try {
                    // getInt and getString throw JSONException when a key is missing or has the
                    // wrong type, so a reply without "message" ends in the -1 error even when its
                    // code is 0.
                    val jsonText = response!!.body.toString(Charsets.UTF_8)
                    val json = JSONObject(jsonText)
                    val code = json.getInt("code")
                    val message = json.getString("message")

                    when (code) {
                        // Code 70821 is treated exactly like 0, so the caller receives the same
                        // successResult for both and cannot tell them apart.
                        0, 70821 -> listener(Result.successResult)
                        else -> listener(Result.makeServerErrorResult(code, message))
                    }
                } catch (e: JSONException) {
                    // -1 marks a reply that could not be parsed; the exception text becomes the
                    // error message.
                    listener(Result.makeServerErrorResult(-1, e.toString()))
                }
            }
            else
            {
                listener(requestResult)
            }
        }
    }

    /**
     * Posts the JSON body to a check path that has service_id as its last segment and
     * distinguishes three outcomes: success, the withdraw state carrying extra data, and any other
     * server error.
     */
    fun checkGameWithdraw(serverUrl: String, headers: Map<String, String>, requestBody: JSONObject,
                          listener: (Result) -> Unit)
    {
        val requestURL = "$serverUrl/gc/v1.1/mobile/check/${Constants.get("service_id", "")}"
        val request = Request(
            requestURL,
            HttpMethod.POST,
            requestBody.toString().toByteArray(),
            "application/json",
            headers
        ).setModule("Auth").setVersion("2.8.3")

        Network.performRequest(request) { requestResult, response ->
            if (requestResult.isSuccessful)
            {
                try {
                    val jsonText = response!!.body.toString(Charsets.UTF_8)
                    val json = JSONObject(jsonText)
                    val code = json.getInt("code")
                    val message = json.getString("message")

                    when (code) {
                        0 -> listener(Result.successResult)
                        // A reply whose code equals Operation.GameWithdrawCode is still reported
                        // as an error, but with a map holding withdraw_dt so the caller can read
                        // it.
                        Operation.GameWithdrawCode -> {
                            // optJSONObject returns null when "value" is missing or is not an
                            // object; the safe call then yields null, and toString turns it into
                            // the text "null", so the map always has the key. If "value" exists
                            // but lacks withdraw_dt, getLong throws and the -1 error is reported
                            // instead. For example, {"withdraw_dt": 12345} gives the entry
                            // "12345".
                            val value = json.optJSONObject("value")
                            listener(
                                Result.makeServerErrorResult(code, message, mapOf(
                                    "withdraw_dt" to (value?.getLong("withdraw_dt")).toString()
                                ))
                            )
                        }
                        else -> listener(Result.makeServerErrorResult(code, message))
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()))
                }
            }
            else
            {
                listener(requestResult)
            }
        }
    }

    /**
     * Asks for a new captcha with no headers and no body. The listener gets the Result, the
     * captcha key and the image URL, and both strings are non-null only on success.
     */
    fun fetchCaptcha(serverUrl: String, listener: (Result, String?, String?) -> Unit) {
        val requestURL = "$serverUrl/blockchecker/v1.0/captcha/keys"
        // Sets timeoutSec to 7 in place of the default used by the other request methods, which
        // pass a body, content type and headers instead.
        val request = Request(
            requestURL,
            HttpMethod.POST,
            timeoutSec = 7
        ).setModule("Auth").setVersion("2.8.3")

        Network.performRequest(request) { requestResult, response ->
            if (requestResult.isSuccessful) {
                try {
                    val jsonText = response!!.body.toString(Charsets.UTF_8)
                    val json = JSONObject(jsonText)
                    val code = json.getInt("code")
                    val message = json.getString("message")

                    if (code == 0) {
                        // On code 0, "value", "captcha_key" and "image_url" are all required. Any
                        // missing one throws and becomes the -1 error with null strings, so a
                        // partial captcha never reaches the listener.
                        val value = json.getJSONObject("value")
                        val captchaKey = value.getString("captcha_key")
                        val imageURL = value.getString("image_url")
                        listener(Result.successResult, captchaKey, imageURL)
                    }
                    else {
                        listener(Result.makeServerErrorResult(code, message), null, null)
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()), null, null)
                }
            }
            else {
                listener(requestResult, null, null)
            }
        }
    }

    /**
     * Builds a new mutable map on each call. For example, token "abc" and language "ko" give
     * SDK-Version, Game-Version, platform-type, "authorization: bearer abc" and "Accept-Language:
     * ko".
     */
    internal fun makeHeaders(context: Context, token: String? = null, language: String? = null): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            this["SDK-Version"] = "2.8.3"
            this["Game-Version"] = Utils.getAppVersion(context)
            this["platform-type"] = "MOBILE"

            // A null or empty token adds no authorization header. language is only checked for
            // null, so an empty string is still sent as Accept-Language.
            token?.takeIf { it.isNotEmpty() }?.let {
                this["authorization"] = "bearer $it"
            }

            language?.let {
                this["Accept-Language"] = it
            }
        }
    }

    /**
     * Has the same contract and parsing as fetchCaptcha and differs only in the path, so one
     * listener can serve both calls.
     */
    fun reloadCaptcha(serverUrl: String, listener: (Result, String?, String?) -> Unit) {
        val requestURL = "$serverUrl/blockchecker/v1.0/captcha/reload"
        val request = Request(
            requestURL,
            HttpMethod.POST,
            timeoutSec = 7
        ).setModule("Auth").setVersion("2.8.3")

        Network.performRequest(request) { requestResult, response ->
            if (requestResult.isSuccessful) {
                try {
                    val jsonText = response!!.body.toString(Charsets.UTF_8)
                    val json = JSONObject(jsonText)
                    val code = json.getInt("code")
                    val message = json.getString("message")

                    if (code == 0) {
                        val value = json.getJSONObject("value")
                        val captchaKey = value.getString("captcha_key")
                        val imageURL = value.getString("image_url")
                        listener(Result.successResult, captchaKey, imageURL)
                    }
                    else {
                        listener(Result.makeServerErrorResult(code, message), null, null)
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()), null, null)
                }
            }
            else {
                listener(requestResult, null, null)
            }
        }
    }

    /**
     * Fetches a restriction text for a ban code, app and language. The listener gets the text only
     * when return_code is 0, and null in every other case.
     */
    fun restrict(
        serverUrl: String,
        headers: Map<String, String>,
        banCd: String,
        appId: String,
        language: String,
        listener: (Result, String?) -> Unit
    ) {
        // Uri.Builder percent-encodes each query value, so for example a banCd of "a b" is sent as
        // "a%20b"; the other methods interpolate their URLs as plain strings.
        val requestURL = Uri.parse("$serverUrl/mauth/v4/restrict")
            .buildUpon()
            .appendQueryParameter("ban_cd", banCd)
            .appendQueryParameter("app_id", appId)
            .appendQueryParameter("lang_cd", language)
            .build()
            .toString()
        // A GET with an empty body; the content type and headers are still passed to the Request
        // constructor as in the other methods.
        val request = Request(
            requestURL,
            HttpMethod.GET,
            ByteArray(0),
            "application/json",
            headers
        ).setModule("Auth").setVersion("2.8.3")

        Network.performRequest(request) { requestResult, response ->
            if (requestResult.isSuccessful) {
                try {
                    val jsonString = response!!.body.toString(Charsets.UTF_8)
                    val json = JSONObject(jsonString)
                    // return_message is read before the branch, so a successful reply must also
                    // contain it or it fails with -1.
                    val returnCode = json.getInt("return_code")
                    val returnMessage = json.getString("return_message")

                    if (returnCode == 0) {
                        // The text sits two objects deep, at return_value.message.message. A
                        // missing level throws JSONException and turns the reply into the -1
                        // error.
                        val restrictMessage = json.getJSONObject("return_value").getJSONObject("message").getString("message")
                        listener(Result.successResult, restrictMessage)
                    } else {
                        listener(Result.makeServerErrorResult(returnCode, returnMessage), null)
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()), null)
                }
            } else {
                listener(requestResult, null)
            }
        }
    }

    /**
     * Posts the JSON body and returns the "tempcode" string on success. return_message is read
     * only when return_code is non-zero, so a successful reply needs only return_code and
     * tempcode.
     */
    fun tempCode(serverUrl: String, headers: Map<String, String>, requestBody: JSONObject,
                 listener: (Result, String?) -> Unit)
    {
        val requestURL = "$serverUrl/mauth/v4/tempcode"
        val request = Request(
            requestURL,
            HttpMethod.POST,
            requestBody.toString().toByteArray(),
            "application/json",
            headers
        ).setModule("Auth").setVersion("2.8.3")

        Network.performRequest(request) { requestResult, response ->
            if (requestResult.isSuccessful) {
                try {
                    val jsonString = response!!.body.toString(Charsets.UTF_8)
                    val json = JSONObject(jsonString)
                    val returnCode = json.getInt("return_code")
                    if (returnCode == 0) {
                        val tempCode = json.getString("tempcode")
                        listener(Result.successResult, tempCode)
                    } else {
                        val returnMessage = json.getString("return_message")
                        listener(Result.makeServerErrorResult(returnCode, returnMessage), null)
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()), null)
                }
            } else {
                listener(requestResult, null)
            }
        }
    }

    /**
     * Posts the JSON body and reports only success or failure. Both return_code and return_message
     * must be present for either outcome to be reported from the reply.
     */
    fun unregisterCancel(serverUrl: String, headers: Map<String, String>, requestBody: JSONObject, listener: (Result) -> Unit) {
        val requestURL = "$serverUrl/mmember/v2/unregister/cancel"
        val request = Request(
            requestURL,
            HttpMethod.POST,
            requestBody.toString().toByteArray(),
            "application/json",
            headers
        ).setModule("Auth").setVersion("2.8.3")

        Network.performRequest(request) { requestResult, response ->
            if (requestResult.isSuccessful) {
                try {
                    val jsonString = response!!.body.toString(Charsets.UTF_8)
                    val json = JSONObject(jsonString)
                    val returnCode = json.getInt("return_code")
                    val returnMessage = json.getString("return_message")

                    if (returnCode == 0) {
                        listener(Result.successResult)
                    } else {
                        listener(Result.makeServerErrorResult(returnCode, returnMessage))
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()))
                }
            } else {
                listener(requestResult)
            }
        }
    }

    /**
     * Posts the JSON body and returns the "refresh_token" string on success. As in tempCode,
     * return_message is read only on a non-zero code.
     */
    fun validAuthCode(serverUrl: String, headers: Map<String, String>, requestBody: JSONObject,
                      listener: (Result, String?) -> Unit)
    {
        val requestURL = "$serverUrl/mauth/v3/valid_authcode"
        val request = Request(
            requestURL,
            HttpMethod.POST,
            requestBody.toString().toByteArray(),
            "application/json",
            headers
        ).setModule("Auth").setVersion("2.8.3")

        Network.performRequest(request) { requestResult, response ->
            if (requestResult.isSuccessful) {
                try {
                    val jsonString = response!!.body.toString(Charsets.UTF_8)
                    val json = JSONObject(jsonString)
                    val returnCode = json.getInt("return_code")
                    if (returnCode == 0) {
                        val refreshToken = json.getString("refresh_token")
                        listener(Result.successResult, refreshToken)
                    } else {
                        val returnMessage = json.getString("return_message")
                        listener(Result.makeServerErrorResult(returnCode, returnMessage), null)
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()), null)
                }
            } else {
                listener(requestResult, null)
            }
        }
    }

    /**
     * Posts the JSON body and reports success only for return_code 0. Any other code becomes a
     * server error that carries the server's return_message.
     */
    fun wakeup(serverUrl: String, headers: Map<String, String>, requestBody: JSONObject,
               listener: (Result) -> Unit)
    {
        val requestURL = "$serverUrl/mauth/v2/wakeup"
        val request = Request(
            requestURL,
            HttpMethod.POST,
            requestBody.toString().toByteArray(),
            "application/json",
            headers
        ).setModule("Auth").setVersion("2.8.3")

        Network.performRequest(request) { requestResult, response ->
            if (requestResult.isSuccessful) {
                try {
                    val jsonString = response!!.body.toString(Charsets.UTF_8)
                    val json = JSONObject(jsonString)
                    val returnCode = json.getInt("return_code")
                    val returnMessage = json.getString("return_message")

                    if (returnCode == 0) {
                        listener(Result.successResult)
                    } else {
                        listener(Result.makeServerErrorResult(returnCode, returnMessage))
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()))
                }
            } else {
                listener(requestResult)
            }
        }
    }

    /**
     * Posts an empty body, so everything the server sees about the caller comes from the headers,
     * such as the authorization header that makeHeaders adds.
     */
    fun withdrawal(serverUrl: String, headers: Map<String, String>, listener: (Result) -> Unit) {
        val requestURL = "$serverUrl/mmember/v2/platform/withdrawal"
        val request = Request(
            requestURL,
            HttpMethod.POST,
            ByteArray(0),
            "application/json",
            headers
        ).setModule("Auth").setVersion("2.8.3")

        Network.performRequest(request) { requestResult, response ->
            if (requestResult.isSuccessful) {
                try {
                    val jsonString = response!!.body.toString(Charsets.UTF_8)
                    val json = JSONObject(jsonString)
                    // Same parsing as unregisterCancel and wakeup: both keys are required, and
                    // only return_code 0 counts as success.
                    val returnCode = json.getInt("return_code")
                    val returnMessage = json.getString("return_message")

                    if (returnCode == 0) {
                        listener(Result.successResult)
                    } else {
                        listener(Result.makeServerErrorResult(returnCode, returnMessage))
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()))
                }
            } else {
                listener(requestResult)
            }
        }
    }
}
