/*
 * Handles a provider login made to link an account and picks the next step from the provider type
 * and the returned map. For provider type 101, it only refreshes the stored token with a recall
 * token. For other types, a failure is reported at once. A success either links a game member or
 * game channel, or, for guests, first fetches registration terms; each path ends in the
 * LinkCallback.
 */
package com.fenvozo.auth

import android.app.Activity
import android.content.Context
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.result.Result

internal class LinkResultHandler(
    private val provider: Provider,
    private val user: User,
    private val activity: Activity,
    private val callback: LinkCallback
) : (Result, Map<String, String>) -> Unit {
    override fun invoke(providerResult: Result, providerLoginMap: Map<String, String>) {
        if (provider.providerType == 101) {
            val recallToken = providerLoginMap["recall_token"] ?: ""
            val isGooglePlayGamesLogin = Auth.accessToken!!.isGooglePlayGamesLogin
            // Needs both a non-empty recall_token and a Google Play Games token; the updated JSON
            // goes to the token listener and the refresh timer restarts.
            if (recallToken.isNotEmpty() && isGooglePlayGamesLogin) {
                val accessTokenJson = Auth.accessToken!!.toJSONObject()
                accessTokenJson.putIgnoreException("recall_token", recallToken)

                user.accessTokenChangedListener?.invoke(accessTokenJson)
                Auth.runTokenRefreshTimer(activity.applicationContext)
            }
            // Type 101 reports the provider result with no login environment, whether or not the
            // token was updated.
            callback.invoke(providerResult, null, null)
            return
        }

        val loginEnvironment: String? = providerLoginMap["loginEnvironment"]
        if (!providerResult.isSuccessful) {
            callback.invoke(providerResult, loginEnvironment, null)
        } else {
            val context: Context = activity.applicationContext
            val providerType: Int = provider.providerType

            // A first-play flag of "Y" takes precedence over the type checks below and uses the
            // signup callback.
            if (providerLoginMap.containsKey("game_first_play_yn")
                && providerLoginMap["game_first_play_yn"] == "Y") {
                user.linkGameMember(
                    context,
                    provider,
                    providerLoginMap,
                    SignupResultCallback(loginEnvironment, callback)
                )
            } else if (provider.providerType == 1) {
                user.linkGameMember(
                    context,
                    provider,
                    providerLoginMap,
                    SigninResultCallback(loginEnvironment, callback)
                )
            } else if (user.isGuest) {
                // A guest on any other type must go through registration terms before linking.
                user.getTermsOfServiceDataListForRegister(context, TermsRegisterHandler(callback, loginEnvironment, providerLoginMap, provider, context, providerType, user))
            } else {
                user.linkGameChannel(
                    context,
                    provider,
                    providerLoginMap,
                    ChannelLinkResultCallback(loginEnvironment, callback)
                )
            }
        }
    }

}
