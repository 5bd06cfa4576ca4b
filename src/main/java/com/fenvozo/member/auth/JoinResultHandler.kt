/*
 * Finishes a join. On success the returned token becomes the stored access token; a null token at
 * that point throws. In every case the login callback then gets the result, the token and the
 * login environment.
 */
package com.fenvozo.member.auth

import android.app.Activity
import com.fenvozo.base.result.Result

/**
 * Join 완료 결과를 처리하는 클래스
 */
internal class JoinResultHandler(
    private val activity: Activity,
    private val callback: LoginCallback,
    private val loginEnvironment: String?
) : (Result, AccessToken?) -> Unit {

    override fun invoke(joinResult: Result, token: AccessToken?) {
        if (joinResult.isSuccessful) {
            Auth.setAccessToken(activity.applicationContext, token!!)
        }
        callback.invoke(joinResult, token, loginEnvironment)
    }
}
