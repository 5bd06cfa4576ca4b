/*
 * Builds and sends the member auth HTTP requests (sign-in, token refresh and the white-list check)
 * through Network.performRequest, and supplies the helpers that their response callbacks use.
 * Sign-in and refresh responses go to AuthSignInCallback or AuthRefreshCallback. On code 0 these
 * call convert, and on any other code they call makeFailResult. For the sanction code they go on
 * to call fetchSanction, which asks Gateway.restrict for details. The object keeps no state, so
 * its methods can be called in any order.
 */
package com.fenvozo.member.auth

import android.content.Context
import com.fenvozo.auth.Gateway
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.log.Logger
import com.fenvozo.base.network.HttpMethod
import com.fenvozo.base.network.Network
import com.fenvozo.base.network.Request
import com.fenvozo.base.result.Result
import com.fenvozo.member.auth.operation.Operation
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object MegaGateway {
  fun authSignIn(
    context: Context,
    serverUrl: String,
    requestBody: JSONObject,
    language: String,
    headers: Map<String, String>,
    listener: (Result, JSONObject?) -> Unit
  ) {
    val url = "$serverUrl/sign/v2.0/mobile/signin"
    // The captcha token travels as a header, not in the body
    val captchaToken = requestBody.optString("Captcha-Token").ifEmpty { null }
    if (captchaToken != null) {
      // The caller's requestBody is changed in place: the key is removed before the body is
      // serialized.
      requestBody.remove("Captcha-Token")
    }

    // Caller headers are copied first, so a Captcha-Token taken from the body replaces a header of
    // the same name.
    val requestHeaders = mutableMapOf<String, String>().apply {
      putAll(headers)
      captchaToken?.let { put("Captcha-Token", it) }
    }

    val request = Request(url, HttpMethod.POST,
      body = requestBody.toString().toByteArray(),
      contentType = "application/json",
      headers = requestHeaders
    ).setModule("MemberAuth")
      .setVersion("2.8.3")
    Network.performRequest(request, AuthSignInCallback(context, language, listener))
  }

  fun authRefresh(
    context: Context,
    serverUrl: String,
    requestBody: JSONObject,
    language: String,
    listener: (Result, JSONObject?) -> Unit
  ) {
    val url = "$serverUrl/sign/v2.0/mobile/refresh"
    // Unlike authSignIn, refresh takes no caller headers. It builds them from the context with
    // Gateway.makeHeaders.
    val headers = Gateway.makeHeaders(context)

    val request = Request(
      url = url,
      method = HttpMethod.POST,
      body = requestBody.toString().toByteArray(),
      contentType = "application/json",
      headers = headers
    ).setModule("MemberAuth").setVersion("2.8.3")
    Network.performRequest(request, AuthRefreshCallback(context, language, listener))
  }

  /**
   * Maps the success value into the shape listeners receive. This is token, expires_in,
   * refresh_token and an optional recall_token at the top level, plus a "user" object. Every
   * required key is read with get*, so any missing one throws JSONException out of this method.
   */
  internal fun convert(json: JSONObject): JSONObject {
    // Tokens are left out of the log
    val loggedJson = JSONObject(json.toString()).apply {
      remove("access_token")
      remove("refresh_token")
      remove("recall_token")
    }
    Logger.trace(null, "MemberMegaGateway.convert", params = mapOf("json_object" to loggedJson.toString()))

    val tokenData = JSONObject().apply {
      put("token", json.getString("access_token"))
      put("expires_in", json.getString("expires_in"))
      put("refresh_token", json.getString("refresh_token"))
      json.optString("recall_token").takeIf { it.isNotEmpty() }
        ?.let { putIgnoreException("recall_token", it) }
    }

    val jsonMemberObject = json.getJSONObject("member")
    val jsonUserObject = json.getJSONObject("user")
    val accountType = jsonMemberObject.getInt("account_type")

    val userObject = JSONObject().apply {
      // The same user_id is stored twice: as a long under memberNumber and as a string under
      // userId. getLong throws if the value isn't numeric.
      put("memberNumber", jsonUserObject.getLong("user_id"))
      put("userId", jsonUserObject.getString("user_id"))
      put("verifiedIdentity", jsonMemberObject.getString("person_verify_yn") == "Y")
      put("nationality", jsonMemberObject.getString("country_cd"))
      put(
        "verifiedAge",
        if (accountType == 0 || jsonMemberObject.optString("login_country_cd") == "KR") {
          true
        } else {
          jsonMemberObject.has("age")
        }
      )
    }

    val providerUsers = JSONArray().apply {
      // Type 0 leaves providerUsers empty. Any other type adds exactly one entry, and that entry
      // needs provider_user_id.
      if (accountType != 0) {
        val providerUser = JSONObject().apply {
          val providerUserId = jsonMemberObject.getString("provider_user_id")
          put("type", accountType)
          put("userId", providerUserId)
          // The entry uses ProviderUser's key names, so ProviderUser.from can read it back. Email
          // fields appear only for type 1 with an email key, and email_verify_yn must then exist
          // too.
          if (accountType == 1 && jsonMemberObject.has("email")) {
            put("email", jsonMemberObject.getString("email"))
            put("verifiedEmail", jsonMemberObject
              .getString("email_verify_yn") == "Y")
          }
        }
        put(providerUser)
      }
    }

    userObject.put("providerUsers", providerUsers)

    return tokenData.apply { put("user", userObject) }
  }

  fun fetchWhiteListUser(
    serverUrl: String,
    serviceId: String,
    deviceId: String,
    headers: Map<String, String>,
    listener: (Boolean) -> Unit
  ) {
    val url = "$serverUrl/maintenance/v2.0/whiteuser/check" +
            "?category=GAME" +
            "&service_id1=$serviceId" +
            "&device_id=$deviceId"

    val request = Request(
      url = url,
      method = HttpMethod.GET,
      contentType = "application/json",
      headers = headers
    ).setModule("MemberAuth").setVersion("2.8.3")
    // WhiteUserCallback folds every outcome into one Boolean, so the listener sees a failure the
    // same as a device that is not white-listed.
    Network.performRequest(request, WhiteUserCallback(listener))
  }

  /**
   * Builds a server-error Result from a failure body, accepting either code/message or
   * return_code/return_message. If neither key of a pair is present, a JSONException is thrown.
   * Only the codes listed below attach userInfo.
   */
  internal fun makeFailResult(json: JSONObject): Result {
    val code = if (json.has("code")) {
      json.getInt("code")
    } else {
      json.getInt("return_code")
    }

    val message = if (json.has("message")) {
      json.getString("message")
    } else {
      json.getString("return_message")
    }

    return when (code) {
      Operation.SanctionCode_AuthSign -> {
        // RESTRICT is kept as a JSON string under "restrict", which is the key fetchSanction
        // parses back.
        val value = json.getJSONObject("value")
        Result.makeServerErrorResult(code = code,
          message = message,
          userInfo = mapOf("restrict" to value.getJSONObject("RESTRICT").toString()))
      }
      Operation.InactiveCode_AuthSign -> {
        val value = json.getJSONObject("value")
        // With an access_token in value, the member number and the token are passed on. Without
        // one, the login web URL from Constants or its default is passed on instead.
        if (value.has("access_token")) {
          val memberNo = value.getString("member_no")
          val accessToken = value.getString("access_token")
          Result.makeServerErrorResult(code = code,
            message = message,
            userInfo = mapOf("member_no" to memberNo,
              "access_token" to accessToken))
        } else {
          val membershipUrl = Constants["stove_login_web_url",
            "https://m-member.platform.example/auth/login"]
          Result
            .makeServerErrorResult(code = code,
              message = message,
              userInfo = mapOf("url" to membershipUrl))
        }
      }
      Operation.WithdrawCode_AuthSign -> {
        if (json.has("value")) {
          val value = json.getJSONObject("value")
          Result.makeServerErrorResult(code = code,
            message = message,
            userInfo = mapOf("access_token" to value.optString("access_token", ""),
              "withdrawal_dt" to value.getString("withdraw_dt"),
              "withdraw_request_dt" to value.getString("withdraw_request_dt")))
        } else {
          Result.makeServerErrorResult(code, message)
        }
      }
      // These four codes all produce the same result, which carries only the login web URL under
      // "url".
      Operation.LoginRestrictionsCode_AuthSign, Operation.RepeatedPasswordErrorCode_AuthSign,
      Operation.DuplicateLoginCode_AuthSign, Operation.BlockOverseasLoginCode_AuthSign -> {
        val membershipUrl = Constants["stove_login_web_url",
          "https://m-member.platform.example/auth/login"]
        Result.makeServerErrorResult(code = code,
          message = message,
          userInfo = mapOf("url" to membershipUrl))
      }
      else -> Result.makeServerErrorResult(code, message)
    }
  }

  /**
   * Reads the restrict JSON that makeFailResult stored in lastResult.userInfo. It calls
   * Gateway.restrict with the banCd from it and the service_id constant. The reply goes to a
   * SanctionFetchHandler, which holds both the restrict object and the callback.
   */
  internal fun fetchSanction(
    context: Context,
    gatewayUrl: String,
    language: String,
    lastResult: Result,
    callback: (Map<String, String>?) -> Unit
  ) {
    val userInfo = lastResult.userInfo
    val restrictJson = userInfo?.get("restrict")
    // A missing userInfo or restrict entry parses as an empty object. getString then throws, and
    // the callback receives null.
    val restrict = JSONObject(restrictJson ?: "{}")
    try {
      val banCode = restrict.getString("banCd")
      val gameId = Constants["service_id", ""]
      Gateway.restrict(gatewayUrl,
        headers = Gateway.makeHeaders(context),
        banCd = banCode,
        appId = gameId,
        language = language,
        listener = SanctionFetchHandler(restrict, callback))
    } catch (ignore: JSONException) {
      // When banCd is absent, Gateway.restrict is not called and the callback receives null right
      // away.
      callback.invoke(null)
    }
  }
}
