package com.fenvozo.member.auth

import android.app.Activity
import com.fenvozo.base.result.Result

/**
 * Gateway Mega 로그인 완료 결과를 전달하는 클래스
 */
internal class MegaLoginHandler(
    private val activity: Activity,
    private val callback: LoginCallback,
    private val loginEnvironment: String?
) : (Result, AccessToken?) -> Unit {

    /**
     * Adds the loginEnvironment captured earlier and forwards the token unchanged, even when null.
     */
    override fun invoke(result: Result, token: AccessToken?) {
        callback.invoke(result, token, loginEnvironment)
    }
}
