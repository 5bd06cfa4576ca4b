/*
 * Routes a provider login result to the next step. Provider type 101 only refreshes the recall
 * token and reports back. For other providers, a failure is reported at once, a first game play
 * links with v4, and a type 1 provider with an access_token_result links with v5. Any other case
 * fetches the terms of service before registering. Each branch ends in the given callback, either
 * directly or through a forwarder.
 */
package com.fenvozo.member.auth

import android.app.Activity
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.result.Result
import org.json.JSONObject

class ProviderLoginCallback(
    val provider: Provider,
    val user: User,
    val activity: Activity,
    val callback: (result: Result, environment: String?, stoveMemberInfo: String?) -> Unit): (
    result: Result, authInfo: Map<String, String>) -> Unit {
    override fun invoke(result: Result, authInfo: Map<String, String>) {
        // 제공자 타입 101: recall_token 갱신 처리
        if (provider.providerType == 101) {
            var recallToken = authInfo["recall_token"] ?: ""
            val isGooglePlayGamesLogin = Auth.accessToken!!.isGooglePlayGamesLogin
            // The token is updated only when a non-empty recall_token arrived and the current
            // token is a Google Play Games login. The updated JSON goes through the user's token
            // change listener before the refresh timer restarts.
            if (recallToken.isNotEmpty() && isGooglePlayGamesLogin) {
                val json = Auth.accessToken!!.toJSONObject()
                json.putIgnoreException("recall_token", recallToken)
                user.accessTokenChangedListener?.invoke(json)
                Auth.runTokenRefreshTimer(activity.applicationContext)
            }
            // Type 101 always reports no environment or member info, even when the result failed.
            callback.invoke(result, null, null)
            return
        }
        
        val environment = authInfo["loginEnvironment"]
        
        // 로그인 실패
        if (!result.isSuccessful) {
            callback.invoke(result, environment, null)
            return
        }
        
        val context = activity.applicationContext
        val providerType = provider.providerType
        // 게임 첫 플레이인 경우 v4 연동
        if (authInfo.containsKey("game_first_play_yn") && authInfo["game_first_play_yn"] == "Y") {
            val userId = authInfo["token"] ?: ""
            user.doLink(
                context = context,
                version = "v4",
                providerType = providerType,
                params = authInfo,
                userId = userId,
                callback = SignUpCallbackForwarder(environment, callback)
            )
        } else if (authInfo.containsKey("access_token_result") && provider.providerType == 1) {
            // The access_token_result JSON is converted according to its shape. Without an
            // account_info object it goes through MegaGateway.convert, otherwise through
            // Gateway.convert, and the converted token becomes the user id.
            val accountJSONObject = JSONObject(authInfo["access_token_result"]!!).let {
                if (it.optJSONObject("account_info") == null) {
                    MegaGateway.convert(it)
                } else {
                    Gateway.convert(it)
                }
            }
            val userId = AccessToken(accountJSONObject).token
            user.doLink(
                context = context,
                version = "v5",
                providerType = providerType,
                params = authInfo,
                userId = userId,
                callback = SignInResultRelay(environment, callback)
            )
        } else {
            user.getTermsOfServiceDataListForRegister(
                context = context,
                callback = TermsOfServiceRegisterHandler(
                    callback = callback,
                    environment = environment,
                    params = authInfo,
                    provider = provider,
                    context = context,
                    providerType = providerType,
                    user = user
                )
            )
        }
    }
}
