/*
 * Turns a provider's raw login result into an access token for the caller. It first removes any
 * Captcha-Token from the provider's map and traces the result, then stops on failure. For provider
 * types 1 and 101 with an access_token_result entry, the token is built and stored here. Other
 * cases go through Auth.login.
 */
package com.fenvozo.auth

import android.app.Activity
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result

import org.json.JSONObject

internal class LoginInternalCallback(
    private val activity: Activity,
    private val provider: Provider,
    private val callback: (result: Result, token: AccessToken?, loginEnvironment: String?) -> Unit,
) : (Result, Map<String, String>) -> Unit {

    override fun invoke(result: Result, providerLoginMap: Map<String, String>) {
        val loginEnvironment = providerLoginMap["loginEnvironment"]
        // The map is rebuilt as a mutable copy and reassigned, so the entry is dropped whatever
        // the login outcome.
        if (provider.map["Captcha-Token"] != null) {
            val map = provider.map.map {
                it.key to it.value
            }.toMap().toMutableMap()
            map.remove("Captcha-Token")
            provider.map = map
        }
        Logger.trace(
            null, "Auth.loginInternal",
            logTagList("provider.login"),
            mapOf(
                "provider_result" to result.toJSONObject(),
                "provider_login_map" to providerLoginMap,
            ),
        )
        if (result.isSuccessful.not()) {
            callback(result, null, loginEnvironment)
        } else {
            // Both the key and the type must match, or else types 1 and 101 also use Auth.login.
            if (providerLoginMap.containsKey("access_token_result") &&
                (provider.providerType == 1 || provider.providerType == 101)
            ) {
                val accessTokenResultJson =
                    MegaGateway.convert(JSONObject(providerLoginMap["access_token_result"] as String))
                val accessToken = AccessToken(accessTokenResultJson)
                Auth.setAccessToken(activity.applicationContext, accessToken)
                // Reports a fresh success result rather than the provider's own result.
                callback(Result.successResult, accessToken, loginEnvironment)
            } else {
                // Other providers exchange providerLoginMap for a token. TokenSaveCallback stores it
                // before the caller is told.
                Auth.login(
                    activity.applicationContext,
                    provider,
                    providerLoginMap,
                    callback = TokenSaveCallback(activity, callback, loginEnvironment)
                )
            }
        }
    }
}
