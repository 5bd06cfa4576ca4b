/*
 * Finishes a registration attempt. A successful join links the new account with v4. Server error
 * 10124 falls back to a mega login that then links with v5 through DoLinkCallback. Any other
 * failure reports the result with no member info.
 */
package com.fenvozo.member.auth

import android.content.Context
import com.fenvozo.base.result.Result

class RegisterResultHandler(
    val user: User,
    val context: Context,
    val providerType: Int,
    val params: Map<String, String>,
    val provider: Provider,
    val callback: (result: Result, environment: String?, stoveMemberInfo: String?) -> Unit,
    val environment: String?): (result: Result, token: AccessToken?) -> Unit {
    override fun invoke(result: Result, token: AccessToken?) {
        if (result.isSuccessful) {
            // The link reuses the original params and provider type, with the new token as user
            // id, or an empty string when the token is null.
            user.doLink(
                context = context,
                providerType = providerType,
                params = params,
                version = "v4",
                userId = token?.token ?: "",
                callback = RegisterSignUpForwarder(environment, callback)
            )
        } else if (result.isServerError && result.errorCode == 10124) {
            // 서버 오류 코드 10124인 경우 메가 로그인 후 v5 연동
            Auth.doMegaLogin(
                context,
                provider,
                params,
                shouldLogLogin = true,
                callback = DoLinkCallback(
                    callback = callback,
                    environment = environment,
                    user = user,
                    context = context,
                    providerType = providerType,
                    params = params
                )
            )
        } else {
            callback.invoke(result, environment, null)
        }
    }
}
