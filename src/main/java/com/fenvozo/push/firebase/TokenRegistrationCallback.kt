/*
 * Registers the fetched token for push when the fetch succeeds and discards the registration
 * result. A failed fetch does nothing.
 */
package com.fenvozo.push.firebase

import android.content.Context
import com.fenvozo.base.result.Result

class TokenRegistrationCallback(private val firebase: Firebase, private val context: Context) : (Result, String?) -> Unit {

    override fun invoke(result: Result, token: String?) {
        if (result.isSuccessful) {
            // A successful result is taken to carry a non-null token.
            firebase.registerPush(context, token!!, NoOpResultHandler)
        } else {
            // 토큰 조회가 실패했을 경우 do nothing
        }
    }
}
