/*
 * Handles a save result. On success it stores the captured token through Auth.setAccessToken and
 * then hands that token to the callback; on failure the callback gets null.
 */
package com.fenvozo.member.auth

import android.content.Context

import com.fenvozo.base.result.Result

class AccessTokenSaveCallback(
    private val context: Context,
    private val token: AccessToken,
    private val callback: (Result, AccessToken?) -> Unit
) : (Result) -> Unit {
    override fun invoke(result: Result) {
        if (result.isSuccessful) {
            Auth.setAccessToken(context, token)
            callback(result, token)
        } else {
            callback(result, null)
        }
    }
}
