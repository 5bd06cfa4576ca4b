package com.fenvozo.auth

import android.app.Activity
import com.fenvozo.base.result.Result

/**
 * A way to sign in. login reports the credentials the sign-in server takes (user_id, token, ...)
 * and keeps them in map, so a later login answers from map; a caller may add entries to map
 * (Captcha-Token, and for a registration birth, nation and email_verify_token).
 */
interface Provider {
    val providerType: Int
    val providerCode: String
    var map: Map<String, String>

    fun login(activity: Activity, listener: (Result, Map<String, String>) -> Unit)
}
