/*
 * Receives the outcome of the SDK's authentication. A failure becomes a canceled or server-error
 * Result sent straight to the listener, while success hands the access token to a ProfileFetcher
 * run on the default thread.
 */
package com.fenvozo.auth.naver

import com.navercorp.nid.NaverIdLoginSDK
import com.navercorp.nid.oauth.NidOAuthErrorCode
import com.navercorp.nid.oauth.OAuthLoginCallback
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.result.Result

class LoginCallback(
    private val provider: NaverProvider,
    private val listener: (result: Result, map: Map<String, String>) -> Unit) :
    OAuthLoginCallback {

    override fun onError(errorCode: Int, message: String) {
        onFailure(errorCode, message)
    }

    override fun onFailure(httpStatus: Int, message: String) {
        // The outcome is chosen from the SDK's last recorded error code, not from the httpStatus
        // or message passed in.
        val errorCodeString : String = NaverIdLoginSDK.getLastErrorCode().code

        if (errorCodeString == NidOAuthErrorCode.CLIENT_USER_CANCEL.code) {
            listener.invoke(Result.canceledResult, mapOf())
        } else {
            listener.invoke(
                NaverProvider.makeServerErrorResult(
                    errorCodeString,
                    NaverIdLoginSDK.getLastErrorDescription() ?: ""
                ), mapOf()
            )
        }
    }

    override fun onSuccess() {
        // A null access token becomes an empty string, which is still passed on to the profile
        // step.
        val accessTokenString : String = (NaverIdLoginSDK.getAccessToken() ?: "")
        ThreadHelper.runOnDefaultThread(
            ProfileFetcher(provider, accessTokenString, listener)
        )
    }
}
