/*
 * Sends authentication requests to a server and turns each JSON reply into a Result for a
 * callback. Every call builds a Request tagged with the Auth module and version and hands it to
 * Network.performRequest. The body is parsed only when the transport result is successful;
 * transport failures pass the network result through unchanged. A reply code of 0 means success,
 * and for the token-returning calls the "value" object is reshaped by convert into the
 * token-and-user JSON the caller receives. Other codes go through makeFailResult, and code 43104
 * also triggers fetchSanction, a second request whose outcome reaches the caller through a wrapper
 * around its listener.
 */
package com.fenvozo.auth

import android.content.Context
import com.fenvozo.auth.operation.Operation
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.log.Logger
import com.fenvozo.base.network.HttpMethod
import com.fenvozo.base.network.Network
import com.fenvozo.base.network.Request
import com.fenvozo.base.result.Result
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no state: every method takes its server URL, headers or context as arguments. Each reply
 * branch either calls the listener directly or hands it to the wrapper passed to fetchSanction.
 */
internal object MegaGateway {
    /**
     * Reports a single Boolean. It is true only when the reply has code 0 and value.is_whiteuser
     * is true. A transport failure, a non-zero code or a malformed body all yield false, so
     * callers cannot tell an error from a negative answer.
     */
    fun fetchWhiteListUser(
        serverUrl: String,
        serviceId: String,
        deviceId: String,
        headers: Map<String, String>,
        listener: (isWhiteListUser: Boolean) -> Unit
    ) {
        val url =
            serverUrl + "/maintenance/v2.0/whiteuser/check?category=GAME&service_id1=" + serviceId + "&device_id=" + deviceId
        // GET with no body; the module and version tags are set the same way on every request in
        // this object.
        val request = Request(
            url,
            HttpMethod.GET,
            ByteArray(0),
            "application/json",
            headers
        ).setModule("Auth").setVersion("2.8.3")
        Network.performRequest(request) { result, response ->
            if (result.isSuccessful) {
                // getInt, getJSONObject and getBoolean throw JSONException on a missing or
                // mistyped key, which lands in the catch and becomes false.
                try {
                    val responseObject =
                        JSONObject(String(response!!.body, Charsets.UTF_8))
                    val code = responseObject.getInt("code")
                    if (code == 0) {
                        val valueObject = responseObject.getJSONObject("value")
                        listener(
                            valueObject.getBoolean("is_whiteuser")
                        )
                    } else {
                        listener(false)
                    }
                } catch (e: JSONException) {
                    listener(false)
                }
            } else {
                listener(false)
            }
        }
    }

    /**
     * Posts requestBody to the member endpoint and reports only success or a server error, never
     * token JSON. A Captcha-Token found in the body is removed from that same JSONObject, so the
     * caller's object is changed.
     */
    fun gameMember(
        serverUrl: String,
        headers: Map<String, String>,
        requestBody: JSONObject,
        listener: (result: Result) -> Unit
    ) {
        val url = serverUrl + "/mauth/v5/member"
        // optString yields a zero-length string when the key is absent. The length check therefore
        // separates an absent token (null, body untouched) from a present one, which is moved out
        // of the body.
        val captchaToken = requestBody.optString("Captcha-Token")
        val token = when (captchaToken.length) {
            0 -> null
            else -> {
                requestBody.remove("Captcha-Token")
                captchaToken
            }
        }
        // Copies the caller's headers so that adding the captcha header leaves the original map
        // unchanged.
        val requestHeaders = headers.toMutableMap()
        if (!token.isNullOrEmpty()) {
            requestHeaders["Captcha-Token"] = token
        }
        val request = Request(
            url,
            HttpMethod.POST,
            requestBody.toString().toByteArray(Charsets.UTF_8),
            "application/json",
            requestHeaders
        ).setModule("Auth").setVersion("2.8.3")
        Network.performRequest(request) { result, response ->
            if (result.isSuccessful) {
                try {
                    val responseObject = JSONObject(String(response!!.body, Charsets.UTF_8))
                    val errorCode: Int
                    val message: String
                    // Two reply shapes are accepted: code/message or return_code/return_message.
                    // Example: {"return_code":0,"return_message":"ok"} takes the else branch and
                    // reports success.
                    if (responseObject.has("code")) {
                        errorCode = responseObject.getInt("code")
                        message = responseObject.getString("message")
                    } else {
                        errorCode = responseObject.getInt("return_code")
                        message = responseObject.getString("return_message")
                    }
                    if (errorCode == 0) {
                        listener(Result.successResult)
                    } else {
                        listener(Result.makeServerErrorResult(errorCode, message))
                    }
                } catch (e: JSONException) {
                    // A malformed reply maps to server error -1 carrying the exception text.
                    listener(Result.makeServerErrorResult(-1, e.toString()))
                }
            } else {
                listener(result)
            }
        }
    }

    /**
     * Posts a channel-link request and, on code 0, hands back convert(value). On other codes the
     * listener gets the makeFailResult error with a null token; for 43104 the listener is instead
     * wrapped and passed to fetchSanction.
     */
    fun linkGameChannel(
        context: Context,
        serverUrl: String,
        headers: Map<String, String>,
        requestBody: JSONObject,
        language: String,
        listener: (result: Result, accessToken: JSONObject?) -> Unit
    ) {
        val url = serverUrl + "/sign/v1.0/game/link_channel"

        // The current refresh token from Auth is written into requestBody before it is serialized,
        // so this also changes the caller's object.
        val accessToken = Auth.accessToken
        requestBody.putIgnoreException("refresh_token", accessToken?.refreshToken)

        val request = Request(
            url,
            HttpMethod.POST,
            requestBody.toString().toByteArray(Charsets.UTF_8),
            "application/json",
            headers
        ).setModule("Auth").setVersion("2.8.3")
        Network.performRequest(request) { result, response ->
            if (result.isSuccessful) {
                try {
                    val responseObject = JSONObject(String(response!!.body, Charsets.UTF_8))
                    val code = responseObject.getInt("code")
                    // The reply must contain message even when code is 0; otherwise getString
                    // throws and the -1 result is reported.
                    val message = responseObject.getString("message")
                    if (code == 0) {
                        val valueObject = responseObject.getJSONObject("value")

                        listener(Result.successResult, convert(valueObject))
                    } else {
                        // makeFailResult runs inside the try. Any key it requires but cannot find
                        // raises JSONException, and the caller receives the -1 result instead.
                        val errorResult = makeFailResult(responseObject)

                        // Only 43104 replies carry the restrict object that fetchSanction reads,
                        // because makeFailResult stores it in userInfo under "restrict".
                        if (errorResult.errorCode == Operation.SanctionCode_AuthSign) {
                            // The server URL here is the configured gateway_url, not serverUrl.
                            // The listener is not called directly on this path; the wrapper
                            // receives both the listener and errorResult.
                            fetchSanction(
                                context,
                                Constants.get("gateway_url", "https://api.service.example"),
                                language,
                                errorResult,
                                LinkChannelResultRelay(listener, errorResult)
                            )

                        } else {
                            listener(errorResult, null)
                        }
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()), null)
                }

            } else {
                listener(result, null)
            }
        }
    }

    /**
     * Same flow as linkGameChannel against the link_member path, but no refresh token is added to
     * the body.
     */
    fun linkGameMember(
        context: Context,
        serverUrl: String,
        headers: Map<String, String>,
        requestBody: JSONObject,
        language: String,
        listener: (result: Result, accessToken: JSONObject?) -> Unit
    ) {
        val url = serverUrl + "/sign/v1.0/game/link_member"
        val request = Request(
            url,
            HttpMethod.POST,
            requestBody.toString().toByteArray(Charsets.UTF_8),
            "application/json",
            headers
        ).setModule("Auth").setVersion("2.8.3")
        Network.performRequest(request) { result, response ->
            if (result.isSuccessful) {
                try {
                    val responseObject = JSONObject(String(response!!.body, Charsets.UTF_8))
                    val code = responseObject.getInt("code")
                    if (code == 0) {
                        val valueObject = responseObject.getJSONObject("value")
                        listener(Result.successResult, convert(valueObject))
                    } else {
                        val errorResult = makeFailResult(responseObject)
                        if (errorResult.errorCode == Operation.SanctionCode_AuthSign) {
                            fetchSanction(
                                context,
                                Constants.get("gateway_url", "https://api.service.example"),
                                language,
                                errorResult,
                                LinkMemberResultRelay(listener, errorResult)
                            )
                        } else {
                            listener(errorResult, null)
                        }
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()), null)
                }

            } else {
                listener(result, null)
            }

        }
    }

    /**
     * Unlike the link calls, the headers are built here from Gateway.makeHeaders(context) rather
     * than supplied by the caller. As in gameMember, the body's Captcha-Token is moved into those
     * headers.
     */
    fun login(
        context: Context,
        serverUrl: String,
        requestBody: JSONObject,
        language: String,
        listener: (result: Result, accessToken: JSONObject?) -> Unit
    ) {
        val url = serverUrl + "/sign/v2.0/game/signin"
        val captchaToken = requestBody.optString("Captcha-Token")
        val token = when (captchaToken.length) {
            0 -> null
            else -> {
                requestBody.remove("Captcha-Token")
                captchaToken
            }
        }

        // apply adds the captcha header to the fresh mutable copy and returns that copy as the
        // request headers.
        val headers = Gateway.makeHeaders(context).toMutableMap().apply {
            if (!token.isNullOrEmpty()) {
                this["Captcha-Token"] = token
            }
        }

        val request = Request(
            url,
            HttpMethod.POST,
            requestBody.toString().toByteArray(Charsets.UTF_8),
            "application/json",
            headers
        ).setModule("Auth").setVersion("2.8.3")
        Network.performRequest(request) { result, response ->
            if (result.isSuccessful) {
                try {
                    val responseObject = JSONObject(String(response!!.body, Charsets.UTF_8))
                    val code = responseObject.getInt("code")
                    if (code == 0) {
                        val valueObject = responseObject.getJSONObject("value")
                        listener(Result.successResult, convert(valueObject))
                    } else {
                        val errorResult = makeFailResult(responseObject)
                        if (errorResult.errorCode == Operation.SanctionCode_AuthSign) {
                            fetchSanction(
                                context,
                                Constants.get("gateway_url", "https://api.service.example"),
                                language,
                                errorResult,
                                LoginResultRelay(listener, errorResult)
                            )
                        } else {
                            listener(errorResult, null)
                        }
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()), null)
                }

            } else {
                listener(result, null)
            }
        }
    }

    /**
     * Posts the body unchanged, with headers from Gateway.makeHeaders. Reply handling uses the
     * same split as login: code 0, makeFailResult, or the 43104 follow-up.
     */
    fun refreshLogin(
        context: Context,
        serverUrl: String,
        requestBody: JSONObject,
        language: String,
        listener: (result: Result, accessToken: JSONObject?) -> Unit
    ) {
        val url = serverUrl + "/sign/v2.0/game/refresh"
        val request = Request(
            url,
            HttpMethod.POST,
            requestBody.toString().toByteArray(Charsets.UTF_8),
            "application/json",
            Gateway.makeHeaders(context)
        ).setModule("Auth").setVersion("2.8.3")
        Network.performRequest(request) { result, response ->
            if (result.isSuccessful) {
                try {
                    val responseObject = JSONObject(String(response!!.body, Charsets.UTF_8))
                    val code = responseObject.getInt("code")
                    if (code == 0) {
                        val valueObject = responseObject.getJSONObject("value")
                        listener(Result.successResult, convert(valueObject))
                    } else {
                        val errorResult = makeFailResult(responseObject)
                        if (errorResult.errorCode == Operation.SanctionCode_AuthSign) {
                            fetchSanction(
                                context,
                                Constants.get("gateway_url", "https://api.service.example"),
                                language,
                                errorResult,
                                RefreshResultRelay(listener, errorResult)
                            )
                        } else {
                            listener(errorResult, null)
                        }
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()), null)
                }

            } else {
                listener(result, null)
            }
        }
    }

    /**
     * Uses headers from Gateway.makeHeaders. The reply is handled like login, with
     * RegisterResultRelay as the 43104 wrapper.
     */
    fun registerGUID(
        context: Context,
        serverUrl: String,
        requestBody: JSONObject,
        language: String,
        listener: (result: Result, accessToken: JSONObject?) -> Unit
    ) {
        val url = serverUrl + "/sign/v2.0/game/user"
        val headers = Gateway.makeHeaders(context).toMutableMap()
        var captchaToken = requestBody.optString("Captcha-Token")
        // A non-empty Captcha-Token is moved from the body to the headers; when it is absent the
        // body is left as is.
        when (captchaToken.length) {
            0 -> null
            else -> {
                requestBody.remove("Captcha-Token")
                headers["Captcha-Token"] = captchaToken
            }
        }
        val request = Request(
            url,
            HttpMethod.POST,
            requestBody.toString().toByteArray(Charsets.UTF_8),
            "application/json",
            headers
        ).setModule("Auth").setVersion("2.8.3")
        Network.performRequest(request) { result, response ->
            if (result.isSuccessful) {
                try {
                    val responseObject = JSONObject(String(response!!.body, Charsets.UTF_8))
                    val code = responseObject.getInt("code")
                    if (code == 0) {
                        val valueObject = responseObject.getJSONObject("value")
                        listener(Result.successResult, convert(valueObject))
                    } else {
                        val errorResult = makeFailResult(responseObject)
                        if (errorResult.errorCode == Operation.SanctionCode_AuthSign) {
                            fetchSanction(
                                context,
                                Constants.get("gateway_url", "https://api.service.example"),
                                language,
                                errorResult,
                                RegisterResultRelay(listener, errorResult)
                            )
                        } else {
                            listener(errorResult, null)
                        }
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()), null)
                }

            } else {
                listener(result, null)
            }
        }
    }

    /**
     * Mirrors linkGameChannel: it injects the refresh token from Auth into the body, posts to the
     * del_channel path and converts a code-0 value.
     */
    fun unlinkGameChannel(
        context: Context,
        serverUrl: String,
        headers: Map<String, String>,
        requestBody: JSONObject,
        language: String,
        listener: (result: Result, accessToken: JSONObject?) -> Unit
    ) {
        val url = serverUrl + "/sign/v1.0/game/del_channel"

        val accessToken = Auth.accessToken
        requestBody.putIgnoreException("refresh_token", accessToken?.refreshToken)

        val request = Request(
            url,
            HttpMethod.POST,
            requestBody.toString().toByteArray(Charsets.UTF_8),
            "application/json",
            headers
        ).setModule("Auth").setVersion("2.8.3")
        Network.performRequest(request) { result, response ->
            if (result.isSuccessful) {
                try {
                    val responseObject = JSONObject(String(response!!.body, Charsets.UTF_8))
                    val code = responseObject.getInt("code")
                    val message = responseObject.getString("message")
                    if (code == 0) {
                        val valueObject = responseObject.getJSONObject("value")
                        listener(Result.successResult, convert(valueObject))
                    } else {
                        val errorResult = makeFailResult(responseObject)
                        if (errorResult.errorCode == Operation.SanctionCode_AuthSign) {
                            fetchSanction(
                                context,
                                Constants.get("gateway_url", "https://api.service.example"),
                                language,
                                errorResult,
                                UnlinkResultRelay(listener, errorResult)
                            )
                        } else {
                            listener(errorResult, null)
                        }
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()), null)
                }
            } else {
                listener(result, null)
            }
        }
    }

    /**
     * Reads banCd from the restrict JSON that makeFailResult stored in errorResult.userInfo. It
     * then calls Gateway.restrict with it, handing the reply handling to a SanctionResultHandler
     * built from restrictJson and listener. If banCd is missing, listener is called with null and
     * no second request is made.
     */
    private fun fetchSanction(
        context: Context,
        serverUrl: String,
        language: String,
        errorResult: Result,
        listener: (Map<String, String>?) -> Unit
    ) {
        // A missing userInfo or restrict entry falls back to an empty JSON object, which then
        // fails the banCd lookup and reaches the null branch.
        val restrictJson = JSONObject(errorResult.userInfo?.get("restrict") ?: "{}")
        try {
            val banCode = restrictJson.getString("banCd")

            val serviceId = Constants.get("service_id", "")
            Gateway.restrict(
                serverUrl,
                Gateway.makeHeaders(context),
                banCode,
                serviceId,
                language,
                SanctionResultHandler(restrictJson, listener)
            )
        } catch (ignored: JSONException) {
            listener(null)
        }
    }

    /**
     * Turns a non-zero reply into a server-error Result whose userInfo map carries extra fields
     * for specific codes; any other code gets only code and message. It throws JSONException when
     * message, code or a required value field is absent, and callers catch that.
     */
    private fun makeFailResult(responseObject: JSONObject): Result {
        val message = responseObject.getString("message")
        val code = responseObject.getInt("code")
        when (code) {
            // For 43104 the value.RESTRICT object is serialized to a string so that fetchSanction
            // can parse it back from userInfo.
            Operation.SanctionCode_AuthSign -> {
                val responseValue = responseObject.getJSONObject("value")
                return Result.makeServerErrorResult(
                    code,
                    message,
                    mapOf("restrict" to responseValue.getJSONObject("RESTRICT").toString())
                )
            }

            // 44000 has two forms. When value contains access_token, member_no and access_token
            // are returned; otherwise the configured login web URL is returned under "url".
            Operation.InactiveCode_AuthSign -> {
                val responseValue = responseObject.getJSONObject("value")
                if (responseValue.has("access_token")) {
                    val memberNo = responseValue.getString("member_no")
                    val accessToken = responseValue.getString("access_token")
                    return Result.makeServerErrorResult(
                        code,
                        message,
                        mapOf("member_no" to memberNo, "access_token" to accessToken)
                    )
                } else {
                    val signUpUrl = Constants.get(
                        "stove_login_web_url",
                        "https://m-member.service.example/auth/login"
                    )
                    return Result.makeServerErrorResult(code, message, mapOf("url" to signUpUrl))
                }
            }

            // For 44001 the value object is optional. access_token defaults to an empty string but
            // both date fields are required. The reply's withdraw_dt is stored under the key
            // withdrawal_dt.
            Operation.WithdrawCode_AuthSign -> {
                if (responseObject.has("value")) {
                    val responseValue = responseObject.getJSONObject("value")
                    val accessToken = responseValue.optString("access_token", "")
                    val withdrawDt = responseValue.getString("withdraw_dt")
                    val recallDt = responseValue.getString("withdraw_request_dt")

                    return Result.makeServerErrorResult(
                        code,
                        message,
                        mapOf(
                            "access_token" to accessToken,
                            "withdrawal_dt" to withdrawDt,
                            "withdraw_request_dt" to recallDt
                        )
                    )
                } else {
                    return Result.makeServerErrorResult(code, message)
                }
            }

            // These codes all return the configured login web URL under "url", with no value
            // object read.
            Operation.LoginRestrictionsCode_AuthSign, Operation.RepeatedPasswordErrorCode_AuthSign,
            Operation.DuplicateLoginCode_AuthSign, Operation.BlockOverseasLoginCode_AuthSign -> {
                val signUpUrl =
                    Constants.get("stove_login_web_url", "https://m-member.service.example/auth/login")
                return Result.makeServerErrorResult(code, message, mapOf("url" to signUpUrl))
            }

            // value itself is required, but provider_cd inside it is optional and defaults to an
            // empty string.
            Operation.AlreadySubUsedCode -> {
                val valueObject = responseObject.getJSONObject("value")
                return Result.makeServerErrorResult(
                    code,
                    message,
                    mapOf("provider_cd" to valueObject.optString("provider_cd", ""))
                )
            }
        }
        return Result.makeServerErrorResult(code, message)
    }

    /**
     * Reshapes a value object into {token, expires_in, refresh_token, optional recall_token,
     * user}, where user holds identity flags and a providerUsers array. access_token, expires_in,
     * refresh_token, user, member, user.user_id, member.person_verify_yn and member.country_cd are
     * required; a missing one throws JSONException, which callers catch.
     */
    @Throws(JSONException::class)
    internal fun convert(jsonObject: JSONObject): JSONObject {
        // Tokens are left out of the log
        val loggedJson = JSONObject(jsonObject.toString()).apply {
            remove("access_token")
            remove("refresh_token")
            remove("recall_token")
        }
        Logger.trace(null, "MegaGateway.convert", null, mapOf("json_object" to loggedJson))

        val rootTransformedUserJson = JSONObject()
        rootTransformedUserJson.put("token", jsonObject.getString("access_token"))
        rootTransformedUserJson.put("expires_in", jsonObject.getString("expires_in"))
        rootTransformedUserJson.put("refresh_token", jsonObject.getString("refresh_token"))

        // recall_token is copied only when non-empty, so an absent key and an empty value both
        // leave it out.
        val recallToken = jsonObject.optString("recall_token")
        if (recallToken.count() > 0) {
            rootTransformedUserJson.putIgnoreException("recall_token", recallToken)
        }

        val userJson = jsonObject.getJSONObject("user")
        val memberJson = jsonObject.getJSONObject("member")
        val devicePolicyJson = jsonObject.optJSONObject("device_policy")
        // optInt yields 0 when account_type is absent. That makes verifiedAge true below and also
        // affects each provider's isLogin.
        val accountType = memberJson.optInt("account_type")

        val transformedUserJson = JSONObject()
        transformedUserJson.put("userId", userJson.getString("user_id"))
        // memberNumber is filled from the same user_id as userId.
        transformedUserJson.put("memberNumber", userJson.getString("user_id"))
        transformedUserJson.put(
            "verifiedIdentity",
            memberJson.getString("person_verify_yn") == "Y"
        )
        transformedUserJson.put("nationality", memberJson.getString("country_cd"))
        // With no device_policy object, the device policy is reported off and the device counted
        // as verified. Otherwise the policy is on and verifiedDevice depends on device_regist_yn.
        if (devicePolicyJson == null) {
            transformedUserJson.put("deviceRegistrationPolicy", false)
            transformedUserJson.put("verifiedDevice", true)
        } else {
            transformedUserJson.put("deviceRegistrationPolicy", true)
            transformedUserJson.put(
                "verifiedDevice",
                devicePolicyJson.getString("device_regist_yn") == "Y"
            )
        }
        // The first match wins: account_type 0 gives true; otherwise login_country_cd "KR" gives
        // true; otherwise the result is true only if member has an age key. Example: account_type
        // 1, login_country_cd "US" and no age gives false.
        val verifiedAge = when {
            accountType == 0 -> true
            memberJson.optString("login_country_cd") == "KR" -> true
            else -> memberJson.has("age")
        }
        transformedUserJson.put("verifiedAge", verifiedAge)

        // A missing providers array leaves providerUsers empty, and non-object entries are skipped
        // by optJSONObject.
        val providerUsersJson = userJson.optJSONArray("providers")
        val transformedProviderUsersJson = JSONArray()

        providerUsersJson?.let {
            for (i in 0 until providerUsersJson.length()) {
                providerUsersJson.optJSONObject(i)?.let { providerUserJson ->
                    val code = providerUserJson.optString("provider_cd")
                    val id = providerUserJson.optString("provider_user_id")
                    val type = providerUserJson.optInt("account_type") // 유저가 보유한 타입
                    val providerType = providerUserJson.optString("provider_type") //메인이냐 서브냐

                    val transformProviderUserJson = JSONObject()
                    transformProviderUserJson.put("code", code)
                    transformProviderUserJson.put("type", type)
                    transformProviderUserJson.put("userId", id)
                    transformProviderUserJson.put("isMain", providerType == "MAIN")
                    // isLogin compares this provider's account_type with the member's. Example:
                    // member account_type 1 with provider type 1 gives true; provider type 2 gives
                    // false.
                    transformProviderUserJson.put("isLogin", accountType == type)

                    // Email fields are added only for the MAIN provider with type 1.
                    // email_verify_yn is then required and throws if absent.
                    if (providerType == "MAIN" && type == 1) {
                        transformProviderUserJson.put("email", memberJson.optString("email"))
                        transformProviderUserJson.put(
                            "verifiedEmail",
                            memberJson.getString("email_verify_yn") == "Y"
                        )
                    }
                    transformedProviderUsersJson.put(transformProviderUserJson)
                }
            }
        }
        // providerUsers is always written, even as an empty array, so readers of user can rely on
        // the key.
        transformedUserJson.put("providerUsers", transformedProviderUsersJson)
        rootTransformedUserJson.put("user", transformedUserJson)
        return rootTransformedUserJson
    }
}
