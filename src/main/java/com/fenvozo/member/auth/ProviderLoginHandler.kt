/*
 * Routes a provider login result to the step that yields an access token. A failure goes straight
 * to the login callback. For provider types 1 or 101, a ready token response is converted and
 * stored directly. A provider that passes Auth.isStoveApp goes through Auth.doStoveAppLogin, and
 * any other login goes through Auth.doMegaLogin. Any Captcha-Token left in the provider map is
 * cleared first, whatever the outcome.
 */
package com.fenvozo.member.auth

import android.app.Activity
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result
import org.json.JSONObject

/**
 *  Provider 별 login 결과를 다듬은 후 Access Token 을 얻기위해 Auth.doMegaLogin 호출함
 */
internal class ProviderLoginHandler(private val activity: Activity, private val provider: Provider, private val callback: LoginCallback) : (Result, Map<String, Any?>) -> Unit {

    override fun invoke(providerResult: Result, providerLoginMap: Map<String, Any?>) {
        val loginEnvironment = providerLoginMap["loginEnvironment"] as String?

        // Captcha 키가 남아있다면 삭제함
        if (provider.map["Captcha-Token"] != null) {
            provider.map = provider.map.toMutableMap().apply {
                remove("Captcha-Token")
            }
        }

        Logger.trace("MemberAuth.loginInternal", logTagList("provider.login"), mapOf("provider_result" to providerResult.toJSONObject(), "provider_login_map" to providerLoginMap))

        if (!providerResult.isSuccessful) {
            callback.invoke(providerResult, null, loginEnvironment)

            return
        }

        when {
            // Uses the same check and conversion as ProviderJoinHandler: a response with
            // account_info goes to Gateway, otherwise to MegaGateway.
            providerLoginMap.containsKey("access_token_result") && (provider.providerType == 1 || provider.providerType == 101) -> {
                val accessTokenResult = providerLoginMap["access_token_result"] as String
                val jsonObject = JSONObject(accessTokenResult)
                val accessTokenJson = if (jsonObject.optJSONObject("account_info") != null) {
                    Gateway.convert(jsonObject)
                }
                // MegaGateway 의 경우는 jsonObject 형태를 convert 해야 함
                else {
                    MegaGateway.convert(jsonObject)
                }

                val accessToken = AccessToken(accessTokenJson)
                Auth.setAccessToken(activity.applicationContext, accessToken)
                callback.invoke(Result.successResult, accessToken, loginEnvironment)
            }
            // The token shortcut is tested first. A provider that also passes isStoveApp but
            // already has a token response of type 1 or 101 never reaches doStoveAppLogin.
            Auth.isStoveApp(provider) -> Auth.doStoveAppLogin(activity, providerLoginMap, LoginResultHandler(activity, callback, loginEnvironment))
            else -> Auth.doMegaLogin(activity.applicationContext, provider, providerLoginMap, false, MegaLoginHandler(activity, callback, loginEnvironment))
        }
    }
}
