/*
 * Handles a provider login made to link an account, picking the next step from the provider type,
 * the returned link map and the user's state. Provider type 101 may add a recall token to the
 * current access token, then reports at once. Other types stop on failure. Otherwise they link a
 * game member, register a guest member with regist_flag set, or link a game channel. Every path
 * ends in the same three-argument callback.
 */
package com.fenvozo.auth

import android.app.Activity
import com.fenvozo.auth.termsofservice.TermsOfServiceData
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.result.Result

import kotlin.jvm.internal.Ref

internal class LinkProviderLoginHandler(
    private val provider: Provider,
    private val user: User,
    private val activity: Activity,
    private val callback: (result: Result, loginEnvironment: String?, linkStatus: String?) -> Unit,
    private val termsOfService: List<TermsOfServiceData>,
    private val birthRef: Ref.ObjectRef<String>,
    private val nationRef: Ref.ObjectRef<String>,
    private val emailVerifyTokenRef: Ref.ObjectRef<String>,
): (Result, Map<String, String>) -> Unit {
    override fun invoke(result: Result, linkMap: Map<String, String>) {
        // Type 101 reports the incoming result whether or not it succeeded, with no environment or
        // link status.
        if (provider.providerType == 101) {
            // A missing recall token becomes empty, which skips the token update below.
            val recallToken = linkMap["recall_token"] ?: ""
            // Attach the recall token to the current access token for Google Play Games logins
            if (Auth.accessToken!!.isGooglePlayGamesLogin) {
                if (recallToken.isNotEmpty()) {
                    val tokenPack = Auth.accessToken!!.toJSONObject().apply {
                        putIgnoreException("recall_token", recallToken)
                    }
                    // The listener receives the token JSON with recall_token added; with no
                    // listener set, the refresh timer is still started.
                    user.accessTokenChangedListener?.let {
                        it(tokenPack)
                    }
                    Auth.runTokenRefreshTimer(activity.applicationContext)
                }
            }
            callback(result, null, null)
        } else {
            val loginEnvironment = linkMap["loginEnvironment"]
            if (result.isSuccessful.not()) {
                callback(result, loginEnvironment, null)
            } else {
                val context = activity.applicationContext
                val providerType = provider.providerType
                // The first-play flag takes precedence over the provider type and guest checks.
                if (linkMap.containsKey("game_first_play_yn")
                    && linkMap["game_first_play_yn"] == "Y"
                ) {
                    user.linkGameMember(
                        context,
                        provider,
                        linkMap,
                        SignupResultHandler(loginEnvironment, callback),
                    )
                } else if (provider.providerType == 1) {
                    user.linkGameMember(
                        context,
                        provider,
                        linkMap,
                        SigninResultHandler(loginEnvironment, callback),
                    )
                } else if (user.isGuest) {
                    // Registration gets a copy with regist_flag set, and the unchanged linkMap
                    // goes to GameLinkRegisterCallback for the later link step.
                    val reg = linkMap.toMutableMap()
                    reg["regist_flag"] = "1"
                    Auth.doRegisterMember(
                        context,
                        providerType,
                        reg,
                        termsOfService,
                        birthRef.element,
                        nationRef.element,
                        emailVerifyTokenRef.element,
                        GameLinkRegisterCallback(user, context, provider, linkMap, callback, loginEnvironment)
                    )
                } else {
                    user.linkGameChannel(
                        context,
                        provider,
                        linkMap,
                        LoginResultForwarder(loginEnvironment, callback),
                    )
                }
            }
        }
    }
}
