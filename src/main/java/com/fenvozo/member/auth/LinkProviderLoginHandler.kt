/*
 * Decides what follows a provider login. Provider type 101 only passes a recall token on to the
 * current access token and reports the result. Any other type reports a failure as it is. On
 * success it links the account in one of three ways: a first-play flag links with a sign-up
 * callback, an access_token_result links with a sign-in callback, and otherwise a join starts
 * whose outcome SignUpResultHandler continues. The callback receives the result, the login
 * environment and a third string.
 */
package com.fenvozo.member.auth

import android.app.Activity

import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.result.Result
import com.fenvozo.member.auth.termsofservice.TermsOfServiceData

import kotlin.jvm.internal.Ref

import org.json.JSONObject

class LinkProviderLoginHandler(
    private val provider: Provider,
    private val user: User,
    private val activity: Activity,
    private val callback: (Result, String?, String?) -> Unit,
    private val termsList: List<TermsOfServiceData>,
    // Shared references; their values are read only when the join request is made
    private val birthRef: Ref.ObjectRef<String>,
    private val nationRef: Ref.ObjectRef<String>,
    private val emailVerifyTokenRef: Ref.ObjectRef<String>
) : (Result, Map<String, String>) -> Unit {
    override fun invoke(result: Result, map: Map<String, String>) {
        val providerType = provider.providerType

        // Type 101 never links, and its callback gets null for both strings whatever the result.
        if (providerType == 101) {
            val recallToken = map["recall_token"] ?: ""
            val currentToken = Auth.accessToken!!
            val isGooglePlayLogin = currentToken.isGooglePlayGamesLogin

            // A missing recall_token becomes an empty string. The listener and the refresh timer
            // therefore run only when a recall token arrived and the current token reports
            // isGooglePlayGamesLogin.
            if (recallToken.isNotEmpty() && isGooglePlayLogin) {
                // The listener receives the current token's JSON with recall_token added, for
                // example recall_token "abc" stored under that key.
                val json = Auth.accessToken!!.toJSONObject()
                json.putIgnoreException("recall_token", recallToken)
                user.accessTokenChangedListener?.invoke(json)
                Auth.runTokenRefreshTimer(activity.applicationContext)
            }

            callback(result, null, null)
        } else {
            val loginEnvironment = map["loginEnvironment"]

            if (!result.isSuccessful) {
                callback(result, loginEnvironment, null)
            } else {
                val context = activity.applicationContext
                val type = provider.providerType

                when {
                    // This branch is checked first: game_first_play_yn equal to exactly "Y" links
                    // through v4 with the map's token, or with an empty string if the token is
                    // absent.
                    map.containsKey("game_first_play_yn") && map["game_first_play_yn"] == "Y" -> {
                        val accessToken = map["token"] ?: ""
                        user.doLink(context, "v4", type, map, accessToken, SignUpCallback(loginEnvironment, callback))
                    }
                    // Type 101 was handled above, so in this else branch only provider type 1 can
                    // match here.
                    map.containsKey("access_token_result") && (provider.providerType == 1 || provider.providerType == 101) -> {
                        val accessTokenJson = map["access_token_result"]!!
                        val json = JSONObject(accessTokenJson)
                        // JSON without account_info goes through MegaGateway.convert, and JSON
                        // with it goes through Gateway.convert; AccessToken then reads the
                        // converted object.
                        val gatewayJson = if (json.optJSONObject("account_info") == null) {
                            MegaGateway.convert(json)
                        } else {
                            Gateway.convert(json)
                        }
                        val accessToken = AccessToken(gatewayJson).token
                        user.doLink(context, "v5", type, map, accessToken, SignInCallback(loginEnvironment, callback))
                    }
                    else -> {
                        // The join gets a copy of the map with regist_flag set to "1". The birth,
                        // nation and email-verify refs are read at this moment.
                        // SignUpResultHandler receives the original map, which has no regist_flag.
                        val joinParams = map.toMutableMap().apply { this["regist_flag"] = "1" }
                        Auth.doJoin(
                            context, type, joinParams, termsList,
                            birthRef.element, nationRef.element, emailVerifyTokenRef.element,
                            SignUpResultHandler(type, context, provider, user, loginEnvironment, map, callback)
                        )
                    }
                }
            }
        }
    }
}
