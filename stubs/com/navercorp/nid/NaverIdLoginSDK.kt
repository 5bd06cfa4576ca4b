/*
 * Stand-in for the Naver login SDK (com.navercorp.nid, not served by the registries): the members
 * the SDK's Naver login calls, no more. authenticate answers on the main thread as the user would
 * (standin.SignInUser): signed in, with a new access token, or canceled (CLIENT_USER_CANCEL); the
 * profile API answers with that user's id.
 */
package com.navercorp.nid

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.navercorp.nid.oauth.NidOAuthErrorCode
import com.navercorp.nid.oauth.OAuthLoginCallback
import standin.SignInUser
import java.util.UUID

object NaverIdLoginSDK {
    private var accessToken: String? = null
    private var lastErrorCode = NidOAuthErrorCode.NONE

    fun initialize(context: Context, clientId: String, clientSecret: String, clientName: String) {}

    fun logout() {
        accessToken = null
    }

    fun authenticate(context: Context, launcher: OAuthLoginCallback) {
        Handler(Looper.getMainLooper()).post {
            if (SignInUser.cancels) {
                lastErrorCode = NidOAuthErrorCode.CLIENT_USER_CANCEL
                launcher.onFailure(0, lastErrorCode.code)
            } else {
                lastErrorCode = NidOAuthErrorCode.NONE
                accessToken = UUID.randomUUID().toString()
                launcher.onSuccess()
            }
        }
    }

    fun getAccessToken(): String? = accessToken

    fun getLastErrorCode(): NidOAuthErrorCode = lastErrorCode

    fun getLastErrorDescription(): String? = lastErrorCode.code
}
