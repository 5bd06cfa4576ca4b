/*
 * Continues registration after a provider login. It drops any Captcha-Token from the provider map,
 * then reports a failure, stores a returned access token, or registers a GUID or member account
 * depending on provider type. Birth, nation and email verify token arrive in shared Ref holders
 * filled before login, and only the member path reads them. Every path ends in the callback with
 * the result, an optional access token and the login environment.
 */
package com.fenvozo.auth

import android.app.Activity
import com.fenvozo.auth.termsofservice.TermsOfServiceData
import com.fenvozo.base.result.Result
import org.json.JSONObject

internal class RegisterProviderLoginHandler(
    private val provider: Provider,
    private val callback: (Result, AccessToken?, String?) -> Unit,
    private val activity: Activity,
    private val termsOfServiceList: List<TermsOfServiceData>,
    private val birthRef: kotlin.jvm.internal.Ref.ObjectRef<String>,
    private val nationRef: kotlin.jvm.internal.Ref.ObjectRef<String>,
    private val emailVerifyTokenRef: kotlin.jvm.internal.Ref.ObjectRef<String>
) : Function2<Result, Map<String, String>, Unit> {

    override fun invoke(providerLoginResult: Result, providerLoginMap: Map<String, String>) {
        val loginEnvironment = providerLoginMap["loginEnvironment"]
        // The map is replaced without this key, so later requests built from this provider map do
        // not carry it.
        if (provider.map["Captcha-Token"] != null) {
            provider.map = provider.map.toMutableMap().apply {
                remove("Captcha-Token")
            }
        }

        when {
            !providerLoginResult.isSuccessful -> {
                callback(providerLoginResult, null, loginEnvironment)
            }

            // Only types 1 and 101 take this path; if the key is present for another type, the
            // later branches decide instead.
            providerLoginMap.containsKey("access_token_result")
                && (provider.providerType == 1
                    || provider.providerType == 101) -> {
                // The key is known to exist here.
                val accessTokenData = MegaGateway.convert(JSONObject(
                    providerLoginMap["access_token_result"]!!
                ))
                val accessToken = AccessToken(accessTokenData)
                // Saving through Auth before the callback means the token is already current when
                // the caller sees success.
                Auth.setAccessToken(activity.applicationContext, accessToken)
                callback(Result.successResult, accessToken, loginEnvironment)
            }

            // Types 0 and 100 use GUID registration; any other type registers a member using the
            // values read from the Ref holders.
            provider.providerType == 0
                || provider.providerType == 100 -> {
                Auth.doRegisterGUID(
                    activity.applicationContext,
                    provider,
                    providerLoginMap,
                    termsOfServiceList,
                    JoinResultHandler(
                        provider,
                        activity,
                        callback,
                        loginEnvironment
                    )
                )
            }

            else -> {
                Auth.doRegisterMember(
                    activity.applicationContext,
                    provider.providerType,
                    providerLoginMap,
                    termsOfServiceList,
                    birthRef.element,
                    nationRef.element,
                    emailVerifyTokenRef.element,
                    JoinWithTermsHandler(
                        activity,
                        provider,
                        providerLoginMap,
                        termsOfServiceList,
                        callback,
                        loginEnvironment
                    )
                )
            }
        }
    }
}
