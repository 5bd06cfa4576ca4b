/*
 * Turns member-auth server calls into listener callbacks, and reshapes login responses into the
 * nested auth JSON that the rest of the module reads. Each network method builds a URL from the
 * caller's serverUrl and wraps it in a Request tagged with module MemberAuth. It hands that
 * Request to Network.performRequest, whose callback parses the body as JSON and checks a numeric
 * return code. A transport failure passes Network's own Result through, a nonzero code becomes a
 * server-error Result, and a JSONException becomes a server error with code -1; every failing path
 * hands null payloads to the listener. makeHeaders builds the base header map that callers pass
 * in, and convert feeds both link and member.
 */
package com.fenvozo.member.auth

import android.content.Context
import android.net.Uri
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.log.Logger
import com.fenvozo.base.network.HttpMethod
import com.fenvozo.base.network.Network
import com.fenvozo.base.network.Request
import com.fenvozo.base.result.Result
import com.fenvozo.base.util.Utils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no fields, so calls share no state and need no particular order between them; each call
 * builds its own Request and its own callback.
 */
object Gateway {
    /**
     * Builds an object with token, expires_in, refresh_token, an optional recall_token and a
     * nested user from a server login payload. Any missing required key throws JSONException. Both
     * callers run convert inside their try blocks, so such a failure reaches the listener as a
     * code -1 error. isFromLink decides where refresh_token and member_no come from: the payload's
     * top level for link responses, account_info otherwise.
     */
    internal fun convert(
        jsonObject: JSONObject,
        providerLoginMap: Map<String, String> = emptyMap(),
        isFromLink: Boolean = false,
    ): JSONObject {
        // Tokens are left out of the trace log.
        val loggedJsonObject = JSONObject(jsonObject.toString()).apply {
            remove("access_token")
            remove("refresh_token")
            remove("recall_token")
            optJSONObject("account_info")?.remove("refresh_token")
        }
        // The whole providerLoginMap goes into the trace untouched, and isFromLink shows which
        // branch convert will take.
        Logger.trace(
            traceTag = "MemberGateway.convert",
            data = mapOf(
                "json_object" to loggedJsonObject.toString(),
                "provider_login_map" to JSONObject(providerLoginMap),
                "is_from_link" to isFromLink
            ),
        )

        // account_info is required on both paths; if it is missing, convert throws before any
        // output is built.
        val accountInfo = jsonObject.getJSONObject("account_info")
        val authJsonObject = JSONObject()
        authJsonObject.put("token", jsonObject.getString("access_token"))
        // org.json's getString turns a numeric value into text, so expires_in 3600 is stored as
        // the string "3600".
        authJsonObject.put("expires_in", jsonObject.getString("expires_in"))

        if (isFromLink) {
            authJsonObject.put(
                "refresh_token",
                jsonObject.getString("refresh_token")
            )
        } else {
            authJsonObject.put(
                "refresh_token",
                accountInfo.getString("refresh_token")
            )
        }

        // optString yields an empty string for a missing key, so recall_token is copied only when
        // the response has a non-empty value.
        jsonObject.optString("recall_token").takeIf { it.isNotEmpty() }
            ?.also { authJsonObject.putIgnoreException("recall_token", it) }

        val memberNumber = if (isFromLink) {
            jsonObject.getLong("member_no")
        } else {
            accountInfo.getLong("member_no")
        }
        // account_type is required. Its value chooses both the verifiedAge rule and the kind of
        // providerUsers entry built further down.
        val accountType = accountInfo.getInt("account_type")

        val userJsonObject = JSONObject()
        // member_no is written twice: as a number under memberNumber and as its decimal text under
        // userId. For example, 1234 gives memberNumber 1234 and userId "1234".
        userJsonObject.put("memberNumber", memberNumber)
        userJsonObject.put("userId", memberNumber.toString())

        // Only the exact string "Y" counts as verified; "N", "y" or any other value gives false,
        // and a missing key throws.
        val hasVerifiedIdentity =
            accountInfo.getString("person_verify_yn") == "Y"
        userJsonObject.put("verifiedIdentity", hasVerifiedIdentity)
        userJsonObject.put(
            "nationality",
            accountInfo.getString("country_cd")
        )

        // Account type 0 is always age-verified. Other types are verified when login_country_cd is
        // KR, and otherwise only when account_info has an age key, whatever that key holds.
        // Example: type 1, login_country_cd US and no age key gives false.
        val verifiedAge = if (accountType == 0) {
            true
        } else if (accountInfo.optString("login_country_cd") == "KR") {
            // Logins from Korea are always treated as age-verified.
            true
        } else {
            accountInfo.has("age")
        }
        userJsonObject.put("verifiedAge", verifiedAge)

        // Type 1 gets one provider user with email fields. Its userId prefers providerLoginMap's
        // member_no and falls back to account_info's member_no as text when that entry is null or
        // empty. link forwards its map, but member uses the default empty map, so member always
        // takes the fallback.
        if (accountType == 1) {
            val userId = with(providerLoginMap["member_no"]) {
                if (this.isNullOrEmpty()) {
                    accountInfo.getLong("member_no").toString()
                } else {
                    this
                }
            }

            val providerUserJsonObject = JSONObject()
            providerUserJsonObject.put("type", accountType)
            providerUserJsonObject.put("userId", userId)
            providerUserJsonObject.put(
                "email",
                accountInfo.getString("member_id")
            )
            // verifiedEmail uses the same exact-"Y" test as verifiedIdentity, and member_id is
            // stored as the email for this type.
            providerUserJsonObject.put(
                "verifiedEmail",
                accountInfo.getString("email_verify_yn") == "Y"
            )
            userJsonObject.put(
                "providerUsers",
                JSONArray().put(providerUserJsonObject)
            )
        } else if (accountType == 0) {
            // Account type 0 gets no provider users.
        } else {
            // Every type other than 0 and 1 gets a single provider user keyed by member_id, with
            // no email fields. A missing member_id throws and ends the conversion.
            val memberId: String =
                accountInfo.getString("member_id")

            val providerUserJsonObject = JSONObject()
            providerUserJsonObject.put("type", accountType)
            providerUserJsonObject.put("userId", memberId)
            userJsonObject.put(
                "providerUsers",
                JSONArray().put(providerUserJsonObject)
            )
        }

        // The user object is nested under the user key of the returned auth object. member wraps
        // the whole result in AccessToken, while link hands it over as a JSONObject.
        authJsonObject.put("user", userJsonObject)
        return authJsonObject
    }

    /**
     * Asks the captcha service for a new key and image URL. On code 0 the listener gets both
     * strings; on any other outcome it gets nulls and a failure Result. This endpoint reports
     * status under code and message, not the return_code pair used by the member endpoints. The
     * request carries no body and no caller headers.
     */
    fun fetchCaptcha(
        serverUrl: String,
        listener: (
            result: Result,
            captchaKey: String?,
            captchaImageUrl: String?,
        ) -> Unit,
    ) {
        val url = "${serverUrl}/blockchecker/v1.0/captcha/keys"

        // Only this method and reloadCaptcha pass an explicit timeout; every other request here
        // uses the Request default.
        val request = Request(url = url, httpMethod = HttpMethod.POST, timeout = 7)
            .setModule("MemberAuth")
            .setVersion("2.8.3")

        Network
            .performRequest(request = request) { result, response ->
                if (result.isSuccessful) {
                    try {
                        // Kotlin's String(bytes) decodes as UTF-8 before the text is parsed as
                        // JSON.
                        val json = JSONObject(String(bytes = response!!.body))

                        val returnCode = json.getInt("code")
                        // The message is read before the code is checked, so a response with code
                        // 0 but no message key still ends as a -1 error.
                        val returnMessage = json.getString("message")

                        if (returnCode == 0) {
                            // On success, both captcha_key and image_url must be present under
                            // value; if either is missing, the success becomes a -1 error.
                            val returnValue = json.getJSONObject("value")

                            val captchaKey =
                                returnValue.getString("captcha_key")
                            val captchaImageUrl =
                                returnValue.getString("image_url")

                            listener(
                                Result.successResult,
                                captchaKey,
                                captchaImageUrl,
                            )

                        } else {
                            listener(
                                Result
                                    .makeServerErrorResult(
                                        serverCode = returnCode,
                                        serverMessage = returnMessage,
                                    ),
                                null,
                                null,
                            )
                        }

                    } catch (exception: JSONException) {
                        // Here -1 marks a local parsing failure rather than a code sent by the
                        // server, and the message carries the exception text.
                        listener(
                            Result.makeServerErrorResult(
                                serverCode = -1,
                                serverMessage = "$exception",
                            ),
                            null,
                            null,
                        )
                    }

                } else {
                    // The Network failure Result is passed through unchanged, so callers can tell
                    // transport errors apart from server errors.
                    listener(result, null, null)
                }
            }
    }

    /**
     * Links an account and returns the converted auth object. convert runs with isFromLink true,
     * so refresh_token and member_no are read from the response's top level. providerLoginMap can
     * supply the type-1 provider userId.
     */
    fun link(
        serverUrl: String,
        version: String,
        headers: Map<String, String>,
        requestBody: JSONObject,
        providerLoginMap: Map<String, String>,
        listener: (result: Result, accessToken: JSONObject?) -> Unit,
    ) {
        // The caller's version is placed in the path; for example, version "v3" gives serverUrl +
        // "/mmember/v3/link_account".
        val endPoint = String.format("/mmember/%s/link_account", version)
        val url = serverUrl + endPoint

        // The body is the JSON text of requestBody encoded as UTF-8, and the caller's headers are
        // sent as given.
        val request = Request(
            url,
            HttpMethod.POST,
            requestBody.toString().toByteArray(),
            "application/json",
            headers,
        )
            .setModule("MemberAuth")
            .setVersion("2.8.3")

        Network.performRequest(request = request) { result, response ->
            if (result.isSuccessful) {
                try {
                    val json = JSONObject(String(bytes = response!!.body))

                    // The member endpoints use return_code and return_message, unlike the captcha
                    // endpoints' code and message.
                    val returnCode = json.getInt("return_code")
                    val returnMessage = json.getString("return_message")

                    // convert is called inside the try block. A response with code 0 but missing
                    // fields therefore reaches the listener as a -1 error instead of throwing out
                    // of the callback.
                    if (returnCode == 0) {
                        listener(
                            Result.successResult,
                            convert(
                                jsonObject = json,
                                providerLoginMap = providerLoginMap,
                                isFromLink = true,
                            )
                        )
                    } else {
                        listener(
                            Result
                                .makeServerErrorResult(
                                    serverCode = returnCode,
                                    serverMessage = returnMessage,
                                ),
                            null,
                        )
                    }

                } catch (exception: JSONException) {
                    listener(
                        Result
                            .makeServerErrorResult(
                                serverCode = -1,
                                serverMessage = "$exception",
                            ),
                        null,
                    )
                }

            } else {
                listener(result, null)
            }
        }
    }

    /**
     * Builds the base header map for the calls in this object. SDK-Version, Game-Version and
     * platform-type are always set. authorization is added only for a token that is neither null
     * nor empty, as "bearer <token>". Accept-Language is added for any language that is not null,
     * even an empty one.
     */
    internal fun makeHeaders(
        context: Context,
        token: String? = null,
        language: String? = null,
    ): Map<String, String> {
        val headers = mutableMapOf<String, String>()

        headers["SDK-Version"] = "2.8.3"
        headers["Game-Version"] = Utils.getAppVersion(context = context)
        headers["platform-type"] = "MOBILE"

        if (!token.isNullOrEmpty()) {
            headers["authorization"] = "bearer $token"
        }

        language?.also { headers["Accept-Language"] = it }
        return headers
    }

    /**
     * Sends a member login request and returns an AccessToken built from the converted response.
     * convert runs with its defaults: an empty provider map and isFromLink false, so refresh_token
     * and member_no are read from account_info.
     */
    fun member(
        serverUrl: String,
        headers: Map<String, String>,
        requestBody: JSONObject,
        listener: (result: Result, authToken: AccessToken?) -> Unit,
    ) {
        val url = "${serverUrl}/mauth/v5/member"

        // 'Captcha-Token' moves from the request body to the headers.
        val captchaToken = requestBody.optString("Captcha-Token")
            .takeIf { it.isNotEmpty() }
            ?.also { requestBody.remove("Captcha-Token") }
        // The removal above changes the caller's requestBody in place. The caller's headers,
        // though, are copied by toMutableMap, so the map passed in is left unchanged.
        val mutableHeaders = headers.toMutableMap()
        // An empty Captcha-Token is neither removed from the body nor sent as a header.
        if (!captchaToken.isNullOrEmpty()) {
            mutableHeaders["Captcha-Token"] = captchaToken
        }

        val request = Request(
            url,
            HttpMethod.POST,
            requestBody.toString().toByteArray(),
            "application/json",
            mutableHeaders,
        )
            .setModule("MemberAuth")
            .setVersion("2.8.3")

        Network.performRequest(request = request) { result, response ->
            if (result.isSuccessful) {
                try {
                    val json = JSONObject(String(bytes = response!!.body))

                    // This endpoint can answer in either envelope. If the key code is present,
                    // code and message are read; otherwise return_code and return_message are
                    // required. For example, {"code":0,"message":"ok",...} is read as 0 even when
                    // a return_code is also present.
                    val (returnCode, returnMessage) = if (json.has("code")) {
                        json.getInt("code") to json.getString("message")
                    } else {
                        json.getInt("return_code") to
                                json.getString("return_message")
                    }

                    // Only code 0 leads to convert; any other code, including a positive one, is
                    // reported with the server's own message.
                    if (returnCode == 0) {
                        listener(
                            Result.successResult,
                            AccessToken(convert(jsonObject = json)),
                        )
                    } else {
                        listener(
                            Result
                                .makeServerErrorResult(
                                    serverCode = returnCode,
                                    serverMessage = returnMessage,
                                ),
                            null,
                        )
                    }

                } catch (exception: JSONException) {
                    listener(
                        Result
                            .makeServerErrorResult(
                                serverCode = -1,
                                serverMessage = "$exception",
                            ),
                        null,
                    )
                }

            } else {
                listener(result, null)
            }
        }
    }

    /**
     * Sends the same kind of request as fetchCaptcha, to the reload path, and parses the reply the
     * same way. The listener receives a fresh key and image URL, or nulls with a failure Result.
     */
    fun reloadCaptcha(
        serverUrl: String,
        listener: (
            result: Result,
            captchaKey: String?,
            captchaImageUrl: String?,
        ) -> Unit,
    ) {

        val url = "${serverUrl}/blockchecker/v1.0/captcha/reload"

        val request = Request(url = url, httpMethod = HttpMethod.POST, timeout = 7)
            .setModule("MemberAuth")
            .setVersion("2.8.3")

        Network
            .performRequest(request = request) { result, response ->
                if (result.isSuccessful) {
                    try {
                        val json = JSONObject(String(bytes = response!!.body))

                        val returnCode = json.getInt("code")
                        val returnMessage = json.getString("message")

                        if (returnCode == 0) {
                            // Both captcha_key and image_url are required under value, so a
                            // partial value gives a -1 error rather than a half-filled callback.
                            val returnValue = json.getJSONObject("value")

                            val captchaKey =
                                returnValue.getString("captcha_key")
                            val captchaImageUrl =
                                returnValue.getString("image_url")

                            listener(
                                Result.successResult,
                                captchaKey,
                                captchaImageUrl,
                            )

                        } else {
                            listener(
                                Result
                                    .makeServerErrorResult(
                                        serverCode = returnCode,
                                        serverMessage = returnMessage,
                                    ),
                                null,
                                null,
                            )
                        }

                    } catch (exception: JSONException) {
                        listener(
                            Result.makeServerErrorResult(
                                serverCode = -1,
                                serverMessage = "$exception",
                            ),
                            null,
                            null,
                        )
                    }

                } else {
                    listener(result, null, null)
                }
            }
    }

    /**
     * Fetches a restriction message with a GET that has query parameters and an empty body. On
     * code 0 the text sits at return_value.message.message; if any level of that path is missing,
     * the result is a -1 error.
     */
    fun restrict(
        serverUrl: String,
        headers: Map<String, String>,
        banCd: String,
        appId: String,
        language: String,
        listener: (result: Result, message: String?) -> Unit,
    ) {
        // appendQueryParameter percent-encodes each value, so a space in banCd, appId or language
        // is sent as %20 and cannot split the query.
        val url = Uri.parse("${serverUrl}/mauth/v4/restrict")
            .buildUpon()
            .appendQueryParameter("ban_cd", banCd)
            .appendQueryParameter("app_id", appId)
            .appendQueryParameter("lang_cd", language)
            .build()
            .toString()

        val request = Request(
            url,
            HttpMethod.GET,
            ByteArray(0),
            "application/json",
            headers,
        )
            .setModule("MemberAuth")
            .setVersion("2.8.3")

        Network.performRequest(request = request) { result, response ->
            if (result.isSuccessful) {
                try {
                    val json = JSONObject(String(bytes = response!!.body))
                    val returnCode = json.getInt("return_code")
                    val returnMessage = json.getString("return_message")

                    if (returnCode == 0) {
                        listener(
                            Result.successResult,
                            json.getJSONObject("return_value")
                                .getJSONObject("message")
                                .getString("message")
                        )
                    } else {
                        listener(
                            Result.makeServerErrorResult(
                                serverCode = returnCode,
                                serverMessage = returnMessage
                            ),
                            null
                        )
                    }
                } catch (e: JSONException) {
                    listener(
                        Result.makeServerErrorResult(
                            serverCode = -1,
                            serverMessage = "$e"
                        ),
                        null
                    )
                }
            } else {
                listener(result, null)
            }
        }
    }

    /**
     * Exchanges requestBody for a temporary code string. return_message is read only when the code
     * is not 0, so a successful reply needs return_code and tempcode but no message.
     */
    fun tempCode(
        serverUrl: String,
        headers: Map<String, String>,
        requestBody: JSONObject,
        listener: (result: Result, tempCode: String?) -> Unit,
    ) {
        val url = "${serverUrl}/mauth/v4/tempcode"

        val request = Request(
            url,
            HttpMethod.POST,
            requestBody.toString().toByteArray(),
            "application/json",
            headers,
        )
            .setModule("MemberAuth")
            .setVersion("2.8.3")

        Network.performRequest(request = request) { result, response ->
            if (result.isSuccessful) {
                try {
                    val json = JSONObject(String(bytes = response!!.body))

                    val returnCode = json.getInt("return_code")

                    if (returnCode == 0) {
                        val tempCode = json.getString("tempcode")

                        listener(Result.successResult, tempCode)

                    } else {
                        val returnMessage = json.getString("return_message")

                        listener(
                            Result
                                .makeServerErrorResult(
                                    serverCode = returnCode,
                                    serverMessage = returnMessage,
                                ),
                            null,
                        )
                    }

                } catch (exception: JSONException) {
                    listener(
                        Result
                            .makeServerErrorResult(
                                serverCode = -1,
                                serverMessage = "$exception",
                            ),
                        null,
                    )
                }

            } else {
                listener(result, null)
            }
        }
    }

    /**
     * Posts requestBody to cancel an unregistration. The listener receives only a Result, with no
     * payload even on success.
     */
    fun unregisterCancel(
        serverUrl: String,
        headers: Map<String, String>,
        requestBody: JSONObject,
        listener: (result: Result) -> Unit,
    ) {
        val url = "${serverUrl}/mmember/v2/unregister/cancel"

        val request = Request(
            url,
            HttpMethod.POST,
            requestBody.toString().toByteArray(),
            "application/json",
            headers,
        )
            .setModule("MemberAuth")
            .setVersion("2.8.3")

        Network.performRequest(request = request) { result, response ->
            if (result.isSuccessful) {
                try {
                    val json = JSONObject(String(bytes = response!!.body))

                    // This method reads return_message before checking the code, so success needs
                    // that key as well as return_code 0.
                    val returnCode = json.getInt("return_code")
                    val returnMessage = json.getString("return_message")

                    if (returnCode == 0) {
                        listener(Result.successResult)

                    } else {
                        listener(
                            Result
                                .makeServerErrorResult(
                                    serverCode = returnCode,
                                    serverMessage = returnMessage,
                                ),
                        )
                    }

                } catch (exception: JSONException) {
                    listener(
                        Result
                            .makeServerErrorResult(
                                serverCode = -1,
                                serverMessage = "$exception",
                            ),
                    )
                }

            } else {
                listener(result)
            }
        }
    }

    /**
     * Checks an auth code and returns the refresh_token from the response's top level. As in
     * tempCode, return_message is read only when the code is not 0.
     */
    fun validAuthCode(
        serverUrl: String,
        headers: Map<String, String>,
        requestBody: JSONObject,
        listener: (result: Result, refreshToken: String?) -> Unit,
    ) {
        val url = "${serverUrl}/mauth/v3/valid_authcode"

        val request = Request(
            url,
            HttpMethod.POST,
            requestBody.toString().toByteArray(),
            "application/json",
            headers,
        )
            .setModule("MemberAuth")
            .setVersion("2.8.3")

        Network.performRequest(request = request) { result, response ->
            if (result.isSuccessful) {
                try {
                    val json = JSONObject(String(bytes = response!!.body))

                    val returnCode = json.getInt("return_code")

                    if (returnCode == 0) {
                        val refreshToken = json
                            .getString("refresh_token")

                        listener(Result.successResult, refreshToken)

                    } else {
                        val returnMessage = json.getString("return_message")

                        listener(
                            Result
                                .makeServerErrorResult(
                                    serverCode = returnCode,
                                    serverMessage = returnMessage,
                                ),
                            null,
                        )
                    }

                } catch (exception: JSONException) {
                    listener(
                        Result
                            .makeServerErrorResult(
                                serverCode = -1,
                                serverMessage = "$exception",
                            ),
                        null,
                    )
                }

            } else {
                listener(result, null)
            }
        }
    }

    /**
     * Posts requestBody to the wakeup path and reports only a Result. Success needs return_code 0
     * and a return_message key.
     */
    fun wakeup(
        serverUrl: String,
        headers: Map<String, String>,
        requestBody: JSONObject,
        listener: (result: Result) -> Unit,
    ) {
        val url = "${serverUrl}/mauth/v2/wakeup"

        val request = Request(
            url,
            HttpMethod.POST,
            requestBody.toString().toByteArray(),
            "application/json",
            headers,
        )
            .setModule("MemberAuth")
            .setVersion("2.8.3")

        Network.performRequest(request = request) { result, response ->
            if (result.isSuccessful) {
                try {
                    val json = JSONObject(String(bytes = response!!.body))

                    val returnCode = json.getInt("return_code")
                    val returnMessage = json.getString("return_message")

                    if (returnCode == 0) {
                        listener(Result.successResult)

                    } else {
                        listener(
                            Result
                                .makeServerErrorResult(
                                    serverCode = returnCode,
                                    serverMessage = returnMessage,
                                ),
                        )
                    }

                } catch (exception: JSONException) {
                    listener(
                        Result
                            .makeServerErrorResult(
                                serverCode = -1,
                                serverMessage = "$exception",
                            ),
                    )
                }

            } else {
                listener(result)
            }
        }
    }

    /**
     * Posts an empty body, so whatever the server needs must travel in headers. An example is the
     * authorization entry that makeHeaders adds when given a token.
     */
    fun withdrawal(
        serverUrl: String,
        headers: Map<String, String>,
        listener: (result: Result) -> Unit,
    ) {
        val url = "${serverUrl}/mmember/v2/platform/withdrawal"

        val request = Request(
            url,
            HttpMethod.POST,
            ByteArray(0),
            "application/json",
            headers,
        )
            .setModule("MemberAuth")
            .setVersion("2.8.3")

        Network.performRequest(request = request) { result, response ->
            if (result.isSuccessful) {
                try {
                    val json = JSONObject(String(bytes = response!!.body))

                    val returnCode = json.getInt("return_code")
                    val returnMessage = json.getString("return_message")

                    // As in the other calls that return only a Result, return_message must exist
                    // even on success, or the call ends as a -1 error.
                    if (returnCode == 0) {
                        listener(Result.successResult)

                    } else {
                        listener(
                            Result
                                .makeServerErrorResult(
                                    serverCode = returnCode,
                                    serverMessage = returnMessage,
                                ),
                        )
                    }

                } catch (exception: JSONException) {
                    listener(
                        Result
                            .makeServerErrorResult(
                                serverCode = -1,
                                serverMessage = "$exception",
                            ),
                    )
                }

            } else {
                listener(result)
            }
        }
    }
}
