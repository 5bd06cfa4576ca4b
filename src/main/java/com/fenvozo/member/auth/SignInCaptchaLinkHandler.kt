/*
 * Continues the sign-in that SignUpResultHandler starts after error 10124. It first drops any
 * SignInCaptchaKey from the provider map. On failure it reports the result with userinfo_reason
 * "signin" in its extras. On success it links the account through v5 using the new token, or an
 * empty string if the token is null.
 */
package com.fenvozo.member.auth

import android.content.Context

import com.fenvozo.base.result.Result

class SignInCaptchaLinkHandler(
    private val providerType: Int,
    private val context: Context,
    private val provider: Provider,
    private val user: User,
    private val environment: String?,
    private val extraParams: Map<String, String>,
    private val callback: (Result, String?, String?) -> Unit
) : (Result, AccessToken?) -> Unit {
    override fun invoke(result: Result, token: AccessToken?) {
        // The key is removed whatever the outcome, so it does not stay in the provider map after
        // this attempt.
        if (provider.map["SignInCaptchaKey"] != null) {
            provider.map = provider.map.toMutableMap().apply { remove("SignInCaptchaKey") }
        }

        val resultExtras = mapOf("userinfo_reason" to "signin")

        if (!result.isSuccessful) {
            callback(result.copy(extras = resultExtras), environment, null)
        } else {
            val accessToken = token?.token ?: ""
            user.doLink(
                context, "v5", providerType, extraParams, accessToken,
                SignInResultHandler(environment, callback)
            )
        }
    }
}
