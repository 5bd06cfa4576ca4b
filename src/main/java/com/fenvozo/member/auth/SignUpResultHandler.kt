/*
 * Handles the result of a join request. Success links the new account through v4. Server error
 * 10124 falls back to a sign-in whose outcome SignInCaptchaLinkHandler continues. Any other
 * failure reports the result with userinfo_reason "signup" in its extras.
 */
package com.fenvozo.member.auth

import android.content.Context

import com.fenvozo.base.result.Result

class SignUpResultHandler(
    private val providerType: Int,
    private val context: Context,
    private val provider: Provider,
    private val user: User,
    private val environment: String?,
    private val extraParams: Map<String, String>,
    private val callback: (Result, String?, String?) -> Unit
) : (Result, AccessToken?) -> Unit {
    override fun invoke(result: Result, token: AccessToken?) {
        // The sign-up captcha key is cleared before any branch runs, whatever the outcome.
        if (provider.map["SignUpCaptchaKey"] != null) {
            provider.map = provider.map.toMutableMap().apply { remove("SignUpCaptchaKey") }
        }

        when {
            result.isSuccessful -> {
                val accessToken = token?.token ?: ""
                user.doLink(
                    context, "v4", providerType, extraParams, accessToken,
                    SignupResultForwarder(environment, callback)
                )
            }
            // Only a server error with code 10124 retries as a sign-in; the provider and the extra
            // params are passed on unchanged, with true added.
            result.isServerError && result.errorCode == 10124 -> {
                Auth.doMegaLogin(
                    context, provider, extraParams, true,
                    SignInCaptchaLinkHandler(providerType, context, provider, user, environment, extraParams, callback)
                )
            }
            else -> {
                val resultExtras = mapOf("userinfo_reason" to "signup")
                callback(result.copy(extras = resultExtras), environment, null)
            }
        }
    }
}
