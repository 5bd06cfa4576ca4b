/*
 * Continues sign-up after a provider login. A failure goes straight to the login callback. For
 * provider types 1 and 101, a response that already contains a token is stored as the access token
 * at once. Everything else goes to Auth.doJoin with the terms and the birth, nation and
 * email-verify values, and JoinResultHandler finishes it. For provider type 0 the Captcha-Token is
 * copied from the provider map into the join request.
 */
package com.fenvozo.member.auth

import android.app.Activity
import com.fenvozo.base.result.Result
import com.fenvozo.member.auth.termsofservice.TermsOfServiceData
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * Provider별 join 결과를 처리하는 클래스
 */
internal class ProviderJoinHandler(
    private val callback: LoginCallback,
    private val provider: Provider,
    private val activity: Activity,
    private val terms: List<TermsOfServiceData>,
    private val birthRef: Ref.ObjectRef<String?>,
    private val nationRef: Ref.ObjectRef<String?>,
    private val emailVerifyTokenRef: Ref.ObjectRef<String?>
) : (Result, Map<String, Any?>) -> Unit {

    override fun invoke(providerLoginResult: Result, providerLoginMap: Map<String, Any?>) {
        // Read before the success check so that a failure also reports the environment.
        val loginEnvironment = providerLoginMap["loginEnvironment"] as String?
        if (!providerLoginResult.isSuccessful) {
            callback.invoke(providerLoginResult, null, loginEnvironment)
            return
        }

        when {
            // Only types 1 and 101 may skip the join; other types carrying access_token_result
            // still go through doJoin.
            providerLoginMap.containsKey("access_token_result") && (provider.providerType == 1 || provider.providerType == 101) -> {
                val accessTokenResult = providerLoginMap["access_token_result"] as String
                val jsonObject = JSONObject(accessTokenResult)

                // A response with an account_info object is converted by Gateway, and any other
                // shape by MegaGateway.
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
            else -> {
                var providerMap = providerLoginMap
                // captcha token이 있는지 확인하고 있으면 넣어줌
                if (provider.providerType == 0) {
                    // A non-String value throws here. An empty string counts as no token, so
                    // nothing is added.
                    val captchaToken = provider.map["Captcha-Token"]
                        ?.let {
                            it as String
                        }
                        ?.ifEmpty {
                            null
                        }
                    captchaToken?.let {
                        providerMap = providerMap.toMutableMap().apply {
                            put("Captcha-Token", captchaToken)
                        }
                    }
                }
                // Runs for every provider type, so the provider map no longer holds the token once
                // the join is sent.
                provider.map["Captcha-Token"]
                    ?.let {
                        provider.map = provider.map.toMutableMap().apply {
                            remove("Captcha-Token")
                        }
                    }
                // The reference elements are read here, at call time, so values set on them after
                // this handler was built are used.
                Auth.doJoin(
                    activity.applicationContext,
                    provider.providerType,
                    providerMap,
                    terms,
                    birthRef.element,
                    nationRef.element,
                    emailVerifyTokenRef.element,
                    JoinResultHandler(activity, callback, loginEnvironment)
                )
            }
        }
    }
}
