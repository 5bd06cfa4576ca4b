/*
 * Stand-in for the Naver login SDK's OAuth types (com.navercorp.nid.oauth): the members the SDK
 * calls. The profile API answers with the signed-in user's id (standin.SignInUser).
 */
package com.navercorp.nid.oauth

import com.navercorp.nid.profile.NidProfileCallback
import com.navercorp.nid.profile.data.NidProfile
import com.navercorp.nid.profile.data.NidProfileResponse
import standin.SignInUser

enum class NidOAuthErrorCode(val code: String) { NONE(""), CLIENT_USER_CANCEL("user_cancel") }

interface OAuthLoginCallback {
    fun onSuccess()
    fun onFailure(httpStatus: Int, message: String)
    fun onError(errorCode: Int, message: String)
}

class NidOAuthLogin {
    fun callProfileApi(callback: NidProfileCallback<NidProfileResponse>) {
        callback.onSuccess(NidProfileResponse(NidProfile(SignInUser.id)))
    }
}
