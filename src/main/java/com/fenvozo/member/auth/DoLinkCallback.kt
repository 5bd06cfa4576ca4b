/*
 * Continues after a login attempt by reporting a failure with the environment and no member info.
 * On success it links the account under version v5 and sends the outcome through
 * RegisterSignInForwarder.
 */
package com.fenvozo.member.auth

import android.content.Context
import com.fenvozo.base.result.Result

class DoLinkCallback(
    val callback: (result: Result, environment: String?, stoveMemberInfo: String?) -> Unit,
    val environment: String?,
    val user: User,
    val context: Context,
    val providerType: Int,
    val params: Map<String, String>): (result: Result, token: AccessToken?) -> Unit {
    override fun invoke(result: Result, token: AccessToken?) {
        // 로그인 실패 시 결과를 콜백하고 종료
        if (!result.isSuccessful) {
            callback.invoke(result, environment, null)
            return
        }
        
        // v5 버전으로 연동 실행
        user.doLink(
            context = context,
            version = "v5",
            providerType = providerType,
            params = params,
            userId = token?.token ?: "",
            callback = RegisterSignInForwarder(environment, callback)
        )
    }
}
