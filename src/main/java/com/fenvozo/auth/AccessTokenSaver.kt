/*
 * Persists the current Auth access token when invoked, logging only a masked value, records user
 * log info and login history for it, and then notifies AuthObserver.
 */
package com.fenvozo.auth

import android.content.Context
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.logTagList

internal class AccessTokenSaver(private val context: Context) : () -> Unit {
    override fun invoke() {
        val token = Auth.accessToken
        if (token != null) {
            token.saveAtStorage(context)
            // The token itself is kept out of the trace log
            Logger.trace(
                null,
                "Auth.setAccessToken",
                logTagList("accessTokenChangedListener"),
                mapOf("access_token" to "****")
            )

            Auth.setLogUserInfo(context, token)
            Auth.addLoginHistory(context, token)
        }
        // Runs outside the null check, so observers are notified even when Auth.accessToken is
        // null.
        AuthObserver.callback()
    }
}
