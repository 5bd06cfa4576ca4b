package com.fenvozo.member.auth

import android.app.Activity
import com.fenvozo.base.result.Result

/**
 * Gateway Stove app 로그인 완료 결과를 전달하는 클래스
 */
internal class LoginResultHandler(
    private val activity: Activity,
    private val callback: LoginCallback,
    private val loginEnvironment: String?
) : (Result, AccessToken?) -> Unit {

    /**
     * Adds the loginEnvironment captured earlier. The result and token pass through unchanged,
     * including a null token.
     */
    override fun invoke(result: Result, token: AccessToken?) {
        callback.invoke(result, token, loginEnvironment)
    }
}
