/*
 * Wraps the account and sign-in HTTP endpoints used by the email auth UI. Each public method
 * builds a Request from a caller-supplied server URL, headers and JSON body, passes it to
 * Network.performRequest, and turns the JSON reply into a Result for a listener. Replies come in
 * several shapes, so each method reads its own pair of code and message keys. Code 0 counts as
 * success, and any JSONException becomes a server error with code -1. The three sign-in methods
 * share one error decoder, and on the sanction code they chain a second request through
 * fetchRestriction, with headers from makeHeaders, before the listener is reached.
 */
package com.fenvozo.auth.ui.email

import android.content.Context
import android.net.Uri
import com.fenvozo.auth.SanctionResultHandler
import com.fenvozo.auth.operation.Operation
import com.fenvozo.auth.ui.SanctionResponseHandler
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.network.HttpMethod
import com.fenvozo.base.network.Network
import com.fenvozo.base.network.Request
import com.fenvozo.base.result.Result
import com.fenvozo.base.util.Utils
import org.json.JSONException
import org.json.JSONObject

/**
 * Singleton with no mutable state, so its calls need no set-up order, and each result goes only to
 * the listener passed with that call.
 */
object AccountGateway {
    private const val TAG = "MegaGateway"

    /**
     * Looks up the details of a sanction by its ban code. The three values go into the query
     * string through appendQueryParameter, which percent-encodes them. For ban code B1, app id A
     * and language ko, the URL is serverUrl + "/mauth/v4/restrict?ban_cd=B1&app_id=A&lang_cd=ko".
     * The reply is not parsed here; SanctionResponseHandler receives it together with callback.
     */
    private fun fetchRestriction(serverUrl: String, headers:Map<String,String>, banCd:String, appId:String,
                                 langCd:String, callback: (Result, String?) -> Unit) {
        val builtURI =
            Uri.parse(serverUrl + "/mauth/v4/restrict").buildUpon()
                .appendQueryParameter("ban_cd", banCd)
                .appendQueryParameter("app_id", appId)
                .appendQueryParameter("lang_cd", langCd)
                .build()
        // A GET with an empty byte array as body. Module and version tag it the same way as every
        // other request in this object.
        val request = Request(builtURI.toString(), HttpMethod.GET, ByteArray(0),
            "application/json",headers).setModule("AuthUI").setVersion("2.8.3")
        Network.performRequest(request, SanctionResponseHandler(callback))
    }

    // context 로부터 요청 헤더 생성
    internal fun makeHeaders(context: Context, token: String? = null, language: String? = null) : Map<String,String> {
        // LinkedHashMap keeps the headers in insertion order. Example: makeHeaders(ctx, "t1")
        // gives SDK-Version, Game-Version, platform-type and authorization "bearer t1", with no
        // Accept-Language.
        val headers = LinkedHashMap<String,String>()

        // Same version literal as the one passed to setVersion on every request. These are
        // separate copies, so a version change means editing each one.
        headers["SDK-Version"] = "2.8.3"
        headers["Game-Version"] = Utils.getAppVersion(context)
        headers["platform-type"] = "MOBILE"

        // The token is sent only when it is non-null and non-empty. An empty token therefore
        // produces no authorization header.
        if(!token.isNullOrEmpty()) {
            headers["authorization"] = "bearer ${token}"
        }

        // Only null is checked here, so an empty language string still yields an Accept-Language
        // header with an empty value.
        if(language != null) {
            headers["Accept-Language"] = language
        }

        return headers
    }

    /**
     * Asks whether a member's email is certified. The member number is appended to the path in
     * decimal, so 1024 gives ".../certified_email/member_no/1024". On return_code 0 the listener
     * gets success, the certified_email flag and the email. On any other code both extras are null
     * and the Result carries the server code and message.
     */
    fun certifiedEmail(serverUrl:String, memberNumber:Long, headers:Map<String,String>, listener: (Result, Boolean?, String?) -> Unit) {
        val url = serverUrl + "/mauth/v3/certified_email/member_no/" + memberNumber.toString()
        // No body or content type is passed for this GET, so the Request defaults fill them.
        val request = Request(url, HttpMethod.GET, headers = headers).setModule("AuthUI").setVersion("2.8.3")
        Network.performRequest(request) { res, resp ->
            if (res.isSuccessful) {
                try {
                    // String(bytes) decodes with the default charset, which is UTF-8 on Android.
                    val responseBody = String(resp!!.body)
                    val jObject = JSONObject(responseBody)
                    // getInt and getString throw JSONException when a key is missing or has the
                    // wrong type. The catch below turns that into code -1.
                    val retCode = jObject.getInt("return_code")
                    val retMessage = jObject.getString("return_message")
                    if (retCode == 0) {
                        val certified = jObject.getBoolean("certified_email")
                        val email = jObject.getString("email")
                        listener(Result.successResult, certified, email)
                    } else {
                        listener(Result.makeServerErrorResult(retCode, retMessage), null, null)
                    }
                } catch (e: JSONException) {
                    // Malformed JSON or a missing key becomes a server error with code -1 and the
                    // exception text as the message, so the listener still gets a call.
                    listener(Result.makeServerErrorResult(-1, e.toString()), null, null)
                }
            } else {
                // A failed transport Result is forwarded unchanged and no body is read.
                listener(res, null, null)
            }
        }
    }

    /**
     * Sends the password change as a PUT to /mmember/v2.0/password. Only code 0 counts as success,
     * and no data comes back with it.
     */
    fun changePassword(serverUrl:String, headers:Map<String,String>, requestBody: JSONObject, listener: (Result) -> Unit){
        val url = serverUrl + "/mmember/v2.0/password"
        val request = Request(url, HttpMethod.PUT, requestBody.toString().toByteArray(), "application/json", headers).setModule("AuthUI").setVersion("2.8.3")
        Network.performRequest(request, { res, resp ->
            if (res.isSuccessful) {
                try {
                    val responseBody = String(resp!!.body)
                    val jObject = JSONObject(responseBody)
                    val retCode: Int
                    val retMessage: String
                    // The presence of "code" alone picks the key pair: code/message, or else
                    // response_code/response_message. A reply with "code" but no "message" fails
                    // parsing and is reported as -1.
                    if (jObject.has("code")) {
                        retCode = jObject.getInt("code")
                        retMessage = jObject.getString("message")
                    } else {
                        retCode = jObject.getInt("response_code")
                        retMessage = jObject.getString("response_message")
                    }
                    if (retCode == 0) {
                        listener(Result.successResult)
                    } else {
                        listener(Result.makeServerErrorResult(retCode, retMessage))
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()))
                }
            } else {
                listener(res)
            }
            // The labelled return is the lambda's last statement and returns Unit, so it adds no
            // early exit.
            return@performRequest
        })

    }

    /**
     * POSTs the body to /mmember/v2/check_password. Only the return_code/return_message shape is
     * read here, so a reply that uses "code" instead parses as error -1.
     */
    fun checkPassword(serverUrl:String, headers:Map<String,String>, requestBody: JSONObject, listener: (Result) -> Unit){
        val url = serverUrl + "/mmember/v2/check_password"
        val request = Request(url, HttpMethod.POST, requestBody.toString().toByteArray(), "application/json", headers).setModule("AuthUI").setVersion("2.8.3")
        Network.performRequest(request, { res, resp ->
            if (res.isSuccessful) {
                try {
                    val responseBody = String(resp!!.body)
                    val jObject = JSONObject(responseBody)
                    val retCode = jObject.getInt("return_code")
                    val retMessage = jObject.getString("return_message")
                    if (retCode == 0) {
                        listener(Result.successResult)
                    } else {
                        listener(Result.makeServerErrorResult(retCode, retMessage))
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()))
                }
            } else {
                listener(res)
            }
            return@performRequest
        })

    }

    /**
     * POSTs to /mmember/v3/password/reset. The reply is decoded as in changePassword:
     * "code"/"message" when "code" exists, otherwise "response_code"/"response_message".
     */
    fun findPassword(serverUrl:String, headers:Map<String,String>, requestBody: JSONObject, listener: (Result) -> Unit){
        val url = serverUrl + "/mmember/v3/password/reset"
        val request = Request(url, HttpMethod.POST, requestBody.toString().toByteArray(), "application/json", headers).setModule("AuthUI").setVersion("2.8.3")
        Network.performRequest(request, { res, resp ->
            if (res.isSuccessful) {
                try {
                    val responseBody = String(resp!!.body)
                    val jObject = JSONObject(responseBody)
                    val retCode: Int
                    val retMessage: String
                    if (jObject.has("code")) {
                        retCode = jObject.getInt("code")
                        retMessage = jObject.getString("message")
                    } else {
                        retCode = jObject.getInt("response_code")
                        retMessage = jObject.getString("response_message")
                    }
                    if (retCode == 0) {
                        listener(Result.successResult)
                    } else {
                        listener(Result.makeServerErrorResult(retCode, retMessage))
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()))
                }
            } else {
                listener(res)
            }
            return@performRequest
        })

    }

    /**
     * Creates a game user through POST /sign/v2.0/game/user. On code 0 the listener gets success
     * and the whole "value" object, serialized, under access_token_result. Any other code goes
     * through the error switch below. The context and language arguments are used only when the
     * sanction code triggers the follow-up restriction lookup.
     */
    fun generateGUID(context: Context, serverUrl:String, headers:Map<String,String>, requestBody: JSONObject,
                     language:String, listener: (Result, Map<String, String>) -> Unit) {
        val url = serverUrl + "/sign/v2.0/game/user"
        val request = Request(url, HttpMethod.POST, requestBody.toString().toByteArray(),
            "application/json", headers).setModule("AuthUI").setVersion("2.8.3")


        Network.performRequest(request, { res, resp ->
            if (res.isSuccessful) {
                try {
                    val responseBody = String(resp!!.body)
                    val jObject = JSONObject(responseBody)
                    // "code" is required at this point. A reply carrying only return_code throws
                    // here and is reported as -1.
                    val code = jObject.getInt("code")
                    if (code == 0){
                        val valueJSON = jObject.getJSONObject("value").toString()
                        val userInfoResult = mapOf("access_token_result" to valueJSON)
                        listener(Result.successResult, userInfoResult)
                        return@performRequest
                    } else {
                        val retCode = if (jObject.has("code")) jObject.getInt("code") else jObject.getInt("return_code")
                        val retMessage = if (jObject.has("message")) jObject.getString("message") else jObject.getString("return_message")
                        // callbackRes starts as a plain error Result with no extra data. The when
                        // below replaces it only for the listed codes; the else branch keeps it as
                        // is.
                        var callbackRes = Result.makeServerErrorResult(retCode, retMessage)
                        when(retCode) {
                            // Inactive account: "value" is required, and if it is absent the throw
                            // lands in the outer catch. Example: value {member_no: "7",
                            // access_token: "t"} gives userInfo {member_no: 7, access_token: t}. A
                            // value without access_token gives {url: login web URL}.
                            Operation.InactiveCode_AuthSign -> {
                                val value = jObject.getJSONObject("value")
                                // access_token 이 있으면 member_no 와 함께 전달, 없으면 로그인 웹 URL 전달
                                if (value.has("access_token")) {
                                    val userInfoResult = mapOf(
                                        "member_no" to value.getString("member_no"),
                                        "access_token" to value.getString("access_token")
                                    )
                                    callbackRes = Result.makeServerErrorResult(retCode, retMessage, userInfoResult)
                                } else {
                                    // The login web URL is read from Constants, and the built-in
                                    // default is used when the key is unset.
                                    val webUrl = Constants.get("stove_login_web_url", "https://m-member.platform.example/auth/login")
                                    val userInfoResult = mapOf("url" to webUrl)
                                    callbackRes = Result.makeServerErrorResult(retCode, retMessage, userInfoResult)
                                }
                            }
                            // Withdrawn account: "value" is optional here. access_token falls back
                            // to an empty string through optString, while both dates are required.
                            // The server key withdraw_dt is exposed as withdrawal_dt, but
                            // withdraw_request_dt keeps its name.
                            Operation.WithdrawCode_AuthSign -> {
                                if (jObject.has("value")) {
                                    val value = jObject.getJSONObject("value")
                                    val userInfoResult = mapOf(
                                        "access_token" to value.optString("access_token",""),
                                        "withdrawal_dt" to value.getString("withdraw_dt"),
                                        "withdraw_request_dt" to value.getString("withdraw_request_dt")
                                    )
                                    callbackRes = Result.makeServerErrorResult(retCode, retMessage, userInfoResult)
                                } else {
                                    callbackRes = Result.makeServerErrorResult(retCode, retMessage)
                                }
                            }
                            // These four codes all get only the login web URL, with the same
                            // default as above. Any "value" in the reply is ignored.
                            Operation.LoginRestrictionsCode_AuthSign, Operation.RepeatedPasswordErrorCode_AuthSign, Operation.DuplicateLoginCode_AuthSign, Operation.BlockOverseasLoginCode_AuthSign -> {
                                val webUrl = Constants.get("stove_login_web_url", "https://m-member.platform.example/auth/login")
                                val userInfoResult = mapOf("url" to webUrl)
                                callbackRes = Result.makeServerErrorResult(retCode, retMessage, userInfoResult)
                            }
                            // Sanction: value.RESTRICT must be a JSON object. It is stored as a
                            // string under "restrict" so that it can be parsed again below.
                            Operation.SanctionCode_AuthSign -> {
                                val value = jObject.getJSONObject("value")
                                callbackRes = Result.makeServerErrorResult(retCode, retMessage, mapOf(
                                    "restrict" to value.getJSONObject("RESTRICT").toString()
                                ))
                            }
                            else -> {
                                /* nothing */
                            }
                        }

                        // The sanction check comes after the when, so the chained request starts
                        // only once callbackRes is final. Every other code reaches the listener
                        // straight away with an empty map. Its details travel inside callbackRes,
                        // where userInfo exposes them, as this branch shows.
                        if (callbackRes.errorCode == Operation.SanctionCode_AuthSign) {
                            val serverUrlRestrict = Constants.get("gateway_url", "https://api.platform.example")
                            // The restrict JSON is parsed back out of userInfo. If the key is
                            // absent, the "{}" fallback gives an empty object, which then fails at
                            // banCd and takes the catch path.
                            val restrict = JSONObject(callbackRes.userInfo?.get("restrict") ?: "{}")

                            // The callback holds the listener and the error Result.
                            // SanctionResultHandler receives both the local restrict object and
                            // this callback. In the catch path, the callback is called directly
                            // with the restrict JSON instead.
                            val callback = GenerateGuidRestrictionCallback(listener, callbackRes)
                            try {
                                // A missing or non-string banCd skips the lookup and jumps to the
                                // catch. The listener is then reached through the callback without
                                // a second request.
                                val banCd = restrict.getString("banCd")
                                // The restriction query goes to the gateway_url host, with the
                                // service_id constant as app id. It uses fresh headers from
                                // makeHeaders(context), which carry no token and no
                                // Accept-Language; this local val shadows the method's headers
                                // parameter. The caller's language is sent as the lang_cd query
                                // value instead.
                                val appId = Constants.get("service_id", "")
                                val headers = makeHeaders(context)
                                fetchRestriction(serverUrlRestrict, headers, banCd, appId, language, SanctionResultHandler(restrict, callback))
                            } catch(e: JSONException) {
                                callback(mapOf("restrict" to restrict.toString()))
                            }
                        } else {
                            listener(callbackRes, mapOf())
                        }
                    }
                } catch (e: JSONException) {
                    // Any JSONException from the success path or the error decoder is reported as
                    // -1 with an empty map. This includes a missing "value" in the inactive or
                    // sanction branches.
                    listener(Result.makeServerErrorResult(-1, e.toString()), mapOf())
                }
            } else {
                // Transport failures also carry an empty map, since the listener's map type is
                // non-null.
                listener(res, mapOf())
            }
            return@performRequest
        })

    }

    /**
     * Signs a mobile account in through POST /sign/v2.0/mobile/signin. Unlike generateGUID and
     * signInGame, the code comes from "code" or, failing that, "return_code", so either reply
     * shape is accepted. Error decoding and the sanction follow-up match generateGUID, with
     * LoginRestrictionCallback as the callback.
     */
    fun login(context: Context,
              serverUrl:String,
              requestBody: JSONObject,
              language:String,
              headers:Map<String,String>,
              listener: (Result, Map<String, String>) -> Unit){
        val url = serverUrl + "/sign/v2.0/mobile/signin"
        val request = Request(url, HttpMethod.POST, requestBody.toString().toByteArray(), "application/json", headers).setModule("AuthUI").setVersion("2.8.3")


        Network.performRequest(request, { res, resp ->
            if (res.isSuccessful) {
                try {
                    val responseBody = String(resp!!.body)
                    val jObject = JSONObject(responseBody)
                    val retCode = if (jObject.has("code")) jObject.getInt("code") else jObject.getInt("return_code")

                    if (retCode == 0){
                        // Success requires value.access_token and value.member.member_no. Example:
                        // value {access_token: "t", member: {member_no: "7"}} yields token t,
                        // member_no 7, and the whole value object as access_token_result.
                        val value = jObject.getJSONObject("value")
                        val accessToken = value.getString("access_token")
                        val member = value.getJSONObject("member")
                        val memberNo = member.getString("member_no")

                        val userInfoResult = mapOf(
                            "access_token_result" to value.toString(),
                            "token" to accessToken,
                            "member_no" to memberNo
                        )
                        listener(Result.successResult, userInfoResult)
                        return@performRequest
                    } else {
                        // The message key is chosen on its own, apart from the code: "message" if
                        // present, else "return_message".
                        val retMessage = if (jObject.has("message")) jObject.getString("message") else jObject.getString("return_message")
                        var callbackRes = Result.makeServerErrorResult(retCode, retMessage)
                        when(retCode) {
                            Operation.InactiveCode_AuthSign -> {
                                val value = jObject.getJSONObject("value")
                                // access_token 이 있으면 member_no 와 함께 전달, 없으면 로그인 웹 URL 전달
                                if (value.has("access_token")) {
                                    val userInfoResult = mapOf(
                                        "member_no" to value.getString("member_no"),
                                        "access_token" to value.getString("access_token")
                                    )
                                    callbackRes = Result.makeServerErrorResult(retCode, retMessage, userInfoResult)
                                } else {
                                    val webUrl = Constants.get("stove_login_web_url", "https://m-member.platform.example/auth/login")
                                    val userInfoResult = mapOf("url" to webUrl)
                                    callbackRes = Result.makeServerErrorResult(retCode, retMessage, userInfoResult)
                                }
                            }
                            Operation.WithdrawCode_AuthSign -> {
                                if (jObject.has("value")) {
                                    val value = jObject.getJSONObject("value")
                                    val userInfoResult = mapOf(
                                        "access_token" to value.optString("access_token",""),
                                        "withdrawal_dt" to value.getString("withdraw_dt"),
                                        "withdraw_request_dt" to value.getString("withdraw_request_dt")
                                    )
                                    callbackRes = Result.makeServerErrorResult(retCode, retMessage, userInfoResult)
                                } else {
                                    callbackRes = Result.makeServerErrorResult(retCode, retMessage)
                                }
                            }
                            Operation.LoginRestrictionsCode_AuthSign, Operation.RepeatedPasswordErrorCode_AuthSign, Operation.DuplicateLoginCode_AuthSign, Operation.BlockOverseasLoginCode_AuthSign -> {
                                val webUrl = Constants.get("stove_login_web_url", "https://m-member.platform.example/auth/login")
                                val userInfoResult = mapOf("url" to webUrl)
                                callbackRes = Result.makeServerErrorResult(retCode, retMessage, userInfoResult)
                            }
                            Operation.SanctionCode_AuthSign -> {
                                val value = jObject.getJSONObject("value")
                                callbackRes = Result.makeServerErrorResult(retCode, retMessage, mapOf(
                                    "restrict" to value.getJSONObject("RESTRICT").toString()
                                ))
                            }
                            else -> {
                                /* nothing */
                            }
                        }

                        // Same sanction flow as generateGUID: restrict is read back, banCd drives
                        // the lookup on the gateway host, and a missing banCd calls
                        // LoginRestrictionCallback directly.
                        if (callbackRes.errorCode == Operation.SanctionCode_AuthSign) {
                            val serverUrlRestrict = Constants.get("gateway_url", "https://api.platform.example")
                            val restrict = JSONObject(callbackRes.userInfo?.get("restrict") ?: "{}")

                            val callback = LoginRestrictionCallback(listener, callbackRes)
                            try {
                                val banCd = restrict.getString("banCd")
                                val appId = Constants.get("service_id", "")
                                val headers = makeHeaders(context)
                                fetchRestriction(serverUrlRestrict, headers, banCd, appId, language, SanctionResultHandler(restrict, callback))
                            } catch(e: JSONException) {
                                callback(mapOf("restrict" to restrict.toString()))
                            }
                        } else {
                            listener(callbackRes, mapOf())
                        }
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()), mapOf())
                }
            } else {
                listener(res, mapOf())
            }
            return@performRequest
        })
    }

    /**
     * Calls POST /mauth/v5/member. The key pair is picked by whether "code" exists: code/message,
     * or else return_code/return_message.
     */
    fun member(serverUrl:String, headers:Map<String,String>, requestBody: JSONObject, listener: (Result, Map<String, String>) -> Unit){
        val url = serverUrl + "/mauth/v5/member"
        val request = Request(url, HttpMethod.POST, requestBody.toString().toByteArray(), "application/json", headers).setModule("AuthUI").setVersion("2.8.3")
        Network.performRequest(request, { res, resp ->
            if (res.isSuccessful) {
                try {
                    val responseBody = String(resp!!.body)
                    val jObject = JSONObject(responseBody)
                    val retCode: Int
                    val retMessage: String
                    if (jObject.has("code")) {
                        retCode = jObject.getInt("code")
                        retMessage = jObject.getString("message")
                    } else {
                        retCode = jObject.getInt("return_code")
                        retMessage = jObject.getString("return_message")
                    }
                    // Unlike login, the success fields sit at the top level of the reply.
                    // access_token and account_info.member_no are read directly, and
                    // access_token_result holds the entire reply rather than a nested value
                    // object.
                    if (retCode == 0){
                        val accessToken = jObject.getString("access_token")
                        val accountInfo = jObject.getJSONObject("account_info")
                        val memberNo = accountInfo.getString("member_no")

                        val userInfoResult = mapOf(
                            "access_token_result" to jObject.toString(),
                            "token" to accessToken,
                            "member_no" to memberNo
                        )
                        listener(Result.successResult, userInfoResult)
                    } else {
                        listener(Result.makeServerErrorResult(retCode, retMessage), mapOf())
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()), mapOf())
                }
            } else {
                listener(res, mapOf())
            }
            return@performRequest
        })
    }

    /**
     * POSTs to the signout endpoint and reads only the code/message shape. Success carries no
     * data.
     */
    fun removeAllSession(serverUrl:String, headers:Map<String,String>, requestBody: JSONObject, listener: (Result) -> Unit) {
        val url = serverUrl + "/sign/v1.0/user/signout"
        val request = Request(url, HttpMethod.POST, requestBody.toString().toByteArray(), "application/json", headers).setModule("AuthUI").setVersion("2.8.3")
        Network.performRequest(request, { res, resp ->
            if (res.isSuccessful) {
                try {
                    val responseBody = String(resp!!.body)
                    val jObject = JSONObject(responseBody)
                    val retCode = jObject.getInt("code")
                    val retMessage = jObject.getString("message")
                    if (retCode == 0) {
                        listener(Result.successResult)
                    } else {
                        listener(Result.makeServerErrorResult(retCode, retMessage))
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()))
                }
            } else {
                listener(res)
            }
            return@performRequest
        })
    }

    /**
     * PUTs to /mmember/v2/password, a different path from changePassword's /mmember/v2.0/password.
     * It reads the return_code/return_message shape, and only code 0 is success.
     */
    fun resetPassword(serverUrl:String, headers:Map<String,String>, requestBody: JSONObject, listener: (Result) -> Unit){
        val url = serverUrl + "/mmember/v2/password"
        val request = Request(url, HttpMethod.PUT, requestBody.toString().toByteArray(), "application/json", headers).setModule("AuthUI").setVersion("2.8.3")
        Network.performRequest(request, { res, resp ->
            if (res.isSuccessful) {
                try {
                    val responseBody = String(resp!!.body)
                    val jObject = JSONObject(responseBody)
                    val retCode = jObject.getInt("return_code")
                    val retMessage = jObject.getString("return_message")
                    if (retCode == 0) {
                        listener(Result.successResult)
                    } else {
                        listener(Result.makeServerErrorResult(retCode, retMessage))
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()))
                }
            } else {
                listener(res)
            }
            return@performRequest
        })

    }

    /**
     * Signs a game user in through POST /sign/v2.0/game/signin. Parsing matches generateGUID step
     * for step: "code" is required, success returns "value" under access_token_result, and error
     * codes go through the same switch. Sanctions are resolved with SignInGameRestrictionCallback.
     */
    fun signInGame(context: Context,
                   serverUrl:String,
                   headers:Map<String,String>,
                   requestBody: JSONObject,
                   language:String,
                   listener: (Result, Map<String, String>) -> Unit) {
        val url = serverUrl + "/sign/v2.0/game/signin"
        val request = Request(url, HttpMethod.POST, requestBody.toString().toByteArray(),
            "application/json", headers).setModule("AuthUI").setVersion("2.8.3")

        Network.performRequest(request, { res, resp ->
            if (res.isSuccessful) {
                try {
                    val responseBody = String(resp!!.body)
                    val jObject = JSONObject(responseBody)
                    val code = jObject.getInt("code")
                    if (code == 0){
                        val valueJSON = jObject.getJSONObject("value").toString()
                        val userInfoResult = mapOf("access_token_result" to valueJSON)
                        listener(Result.successResult, userInfoResult)
                        return@performRequest
                    } else {
                        val retCode = if (jObject.has("code")) jObject.getInt("code") else jObject.getInt("return_code")
                        val retMessage = if (jObject.has("message")) jObject.getString("message") else jObject.getString("return_message")
                        var callbackRes = Result.makeServerErrorResult(retCode, retMessage)
                        when(retCode) {
                            Operation.InactiveCode_AuthSign -> {
                                val value = jObject.getJSONObject("value")
                                // access_token 이 있으면 member_no 와 함께 전달, 없으면 로그인 웹 URL 전달
                                if (value.has("access_token")) {
                                    val userInfoResult = mapOf(
                                        "member_no" to value.getString("member_no"),
                                        "access_token" to value.getString("access_token")
                                    )
                                    callbackRes = Result.makeServerErrorResult(retCode, retMessage, userInfoResult)
                                } else {
                                    val webUrl = Constants.get("stove_login_web_url", "https://m-member.platform.example/auth/login")
                                    val userInfoResult = mapOf("url" to webUrl)
                                    callbackRes = Result.makeServerErrorResult(retCode, retMessage, userInfoResult)
                                }
                            }
                            Operation.WithdrawCode_AuthSign -> {
                                if (jObject.has("value")) {
                                    val value = jObject.getJSONObject("value")
                                    val userInfoResult = mapOf(
                                        "access_token" to value.optString("access_token",""),
                                        "withdrawal_dt" to value.getString("withdraw_dt"),
                                        "withdraw_request_dt" to value.getString("withdraw_request_dt")
                                    )
                                    callbackRes = Result.makeServerErrorResult(retCode, retMessage, userInfoResult)
                                } else {
                                    callbackRes = Result.makeServerErrorResult(retCode, retMessage)
                                }
                            }
                            Operation.LoginRestrictionsCode_AuthSign, Operation.RepeatedPasswordErrorCode_AuthSign, Operation.DuplicateLoginCode_AuthSign, Operation.BlockOverseasLoginCode_AuthSign -> {
                                val webUrl = Constants.get("stove_login_web_url", "https://m-member.platform.example/auth/login")
                                val userInfoResult = mapOf("url" to webUrl)
                                callbackRes = Result.makeServerErrorResult(retCode, retMessage, userInfoResult)
                            }
                            Operation.SanctionCode_AuthSign -> {
                                val value = jObject.getJSONObject("value")
                                callbackRes = Result.makeServerErrorResult(retCode, retMessage, mapOf(
                                    "restrict" to value.getJSONObject("RESTRICT").toString()
                                ))
                            }
                            else -> {
                                /* nothing */
                            }
                        }

                        // The same sanction block is repeated in generateGUID and login, so a
                        // change here does not reach them.
                        if (callbackRes.errorCode == Operation.SanctionCode_AuthSign) {
                            val serverUrlRestrict = Constants.get("gateway_url", "https://api.platform.example")
                            val restrict = JSONObject(callbackRes.userInfo?.get("restrict") ?: "{}")

                            val callback = SignInGameRestrictionCallback(listener, callbackRes)
                            try {
                                val banCd = restrict.getString("banCd")
                                val appId = Constants.get("service_id", "")
                                val headers = makeHeaders(context)
                                fetchRestriction(serverUrlRestrict, headers, banCd, appId, language, SanctionResultHandler(restrict, callback))
                            } catch(e: JSONException) {
                                callback(mapOf("restrict" to restrict.toString()))
                            }
                        } else {
                            listener(callbackRes, mapOf())
                        }
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()), mapOf())
                }
            } else {
                listener(res, mapOf())
            }
            return@performRequest
        })

    }

    /**
     * POSTs to the email session endpoint and reads only the code/message shape. On code 0 the
     * listener gets value.session; otherwise the session is null.
     */
    fun verificationSession(serverUrl:String, headers:Map<String,String>, requestBody: JSONObject, listener: (Result, String?) -> Unit){
        val url = serverUrl + "/auth-secure/v1.0/email/session"
        val request = Request(url, HttpMethod.POST, requestBody.toString().toByteArray(), "application/json", headers).setModule("AuthUI").setVersion("2.8.3")
        Network.performRequest(request, { res, resp ->
            if (res.isSuccessful) {
                try {
                    val responseBody = String(resp!!.body)
                    val jObject = JSONObject(responseBody)
                    val retCode = jObject.getInt("code")
                    val retMessage = jObject.getString("message")
                    if (retCode == 0) {
                        val value = jObject.getJSONObject("value")
                        val session = value.getString("session")
                        listener(Result.successResult, session)
                    } else {
                        listener(Result.makeServerErrorResult(retCode, retMessage), null)
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()), null)
                }
            } else {
                listener(res, null)
            }
            return@performRequest
        })
    }

    /**
     * Reads a session's status with a GET; appendQueryParameter places the session value in the
     * query string, encoded. The serialized JSON body is still handed to Request along with the
     * GET. On code 0 the listener gets value.status, otherwise null.
     */
    fun verificationStatus(serverUrl:String, session:String, headers:Map<String,String>, requestBody: JSONObject, listener: (Result, String?) -> Unit){
        val builtURI =
            Uri.parse(serverUrl + "/auth-secure/v1.0/email/session/status").buildUpon()
                .appendQueryParameter("session",session)
                .build()
        val request = Request(builtURI.toString(), HttpMethod.GET, requestBody.toString().toByteArray(), "application/json", headers).setModule("AuthUI").setVersion("2.8.3")
        Network.performRequest(request, { res, resp ->
            if (res.isSuccessful) {
                try {
                    val responseBody = String(resp!!.body)
                    val jObject = JSONObject(responseBody)
                    val retCode = jObject.getInt("code")
                    val retMessage = jObject.getString("message")
                    if (retCode == 0) {
                        val value = jObject.getJSONObject("value")
                        // status must be a string under "value". A missing key is reported as -1
                        // with a null status.
                        val status = value.getString("status")
                        listener(Result.successResult, status)
                    } else {
                        listener(Result.makeServerErrorResult(retCode, retMessage), null)
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()),null)
                }
            } else {
                listener(res, null)
            }
            return@performRequest
        })
    }
}
