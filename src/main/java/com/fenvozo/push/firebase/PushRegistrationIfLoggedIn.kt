/*
 * Runnable that fetches a token and registers push only while logged in. When logged out it leaves
 * everything unchanged.
 */
package com.fenvozo.push.firebase

import android.content.Context

class PushRegistrationIfLoggedIn(val firebase: Firebase, val context: Context) : () -> Unit {
    override operator fun invoke() {
        when {
            firebase.isLogout() -> { /* 로그아웃일 경우 do nothing */ }
            // 로그인일 경우 fetchTokenAndRegisterPush 실행
            else -> firebase.fetchTokenAndRegisterPush(context)
        }
    }
}
