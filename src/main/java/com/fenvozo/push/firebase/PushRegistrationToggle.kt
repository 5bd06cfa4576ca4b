/*
 * Runnable that matches push registration to the login state. When logged out it deletes the
 * stored registration data, and when logged in it fetches a token and registers it.
 */
package com.fenvozo.push.firebase

import android.content.Context

class PushRegistrationToggle(val firebase: Firebase, val context: Context) : () -> Unit {
    override operator fun invoke() {
        when {
            // 로그아웃일 경우 RegisteredPushData 삭제
            firebase.isLogout() -> firebase.removeRegisteredPushData(context)
            // 로그인일 경우 fetchTokenAndRegisterPush 실행
            else -> firebase.fetchTokenAndRegisterPush(context)
        }
    }
}
