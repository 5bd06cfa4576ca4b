/*
 * When a current access token exists, saves it to storage, logs a masked trace and records it in
 * the log user info and login history. AuthObserver is notified whether or not a token exists.
 */
package com.fenvozo.member.auth

import android.content.Context
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.logTagList

internal class SetAccessTokenAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        Auth.accessToken?.run {
            saveAtStorage(context)
            // The token value appears only as asterisks in the trace.
            Logger.trace(
                method = "MemberAuth.setAccessToken",
                tagList = logTagList("accessTokenChangedListener"),
                info = mapOf("access_token" to "****")
            )
            Auth.setLogUserInfo(context, this)
            Auth.addLoginHistory(context, this)
        }

        AuthObserver.callback()
    }
}
