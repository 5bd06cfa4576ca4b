/*
 * Callback for Email.verify that logs the result, then defers the listener call by passing an
 * EmailVerifySessionDispatch to ThreadHelper.runOnUiThread. That dispatch replaces the result's
 * userInfo with the session map.
 */
package com.fenvozo.auth.ui.email

import android.content.Context
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.LogTag
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result

class EmailVerifyHandler(
    private val context: Context,
    private val listener: (Result) -> Unit
) : Function2<Result, String?, Unit> {
    override fun invoke(result: Result, session: String?) {
        Email.logResult(context, "Email.verify", result)

        // The trace data holds only the result; the session is left out.
        Logger.trace(
            LogLevel.INFO,
            "Email.verify",
            logTagList(LogTag.CALLBACK),
            mapOf("result" to result.toJSONObject())
        )

        // The session is the only userInfo entry. With no session, userInfo becomes null rather
        // than an empty map.
        val sessionMap = if (session != null) {
            mapOf("session" to session)
        } else {
            null
        }

        // Both logging calls finish inside invoke before this point; only the listener call is
        // deferred.
        ThreadHelper.runOnUiThread(
            EmailVerifySessionDispatch(
                listener,
                result,
                sessionMap
            )
        )
    }
}
