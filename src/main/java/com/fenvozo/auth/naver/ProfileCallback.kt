/*
 * Handles the profile API response and moves the listener call back onto the UI thread in every
 * case.
 */
package com.fenvozo.auth.naver

import com.navercorp.nid.profile.NidProfileCallback
import com.navercorp.nid.profile.data.NidProfileResponse
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.result.Result

class ProfileCallback(
    private val provider: NaverProvider,
    private val accessToken: String,
    private val listener: (result: Result, map: Map<String, String>) -> Unit) : NidProfileCallback<NidProfileResponse> {

    override fun onError(errorCode: Int, message: String) {
        onFailure(errorCode, message)
    }

    override fun onFailure(httpStatus: Int, message: String) {
        // The httpStatus and message are dropped; ServerErrorNotifier builds its Result from the
        // SDK's last error instead.
        ThreadHelper.runOnUiThread(ServerErrorNotifier(listener))
    }

    override fun onSuccess(result: NidProfileResponse) {
        // A missing profile yields an empty id, which is still stored. map is set before the
        // notifier is posted, so SuccessNotifier reads the new values.
        val id = result.profile?.id ?: ""
        provider.map = mapOf(
            "user_id" to id,
            "password" to id,
            "token" to accessToken
        )
        ThreadHelper.runOnUiThread(SuccessNotifier(provider, listener))
    }
}
