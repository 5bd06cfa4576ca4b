/*
 * Callback for Email.verifyAnother that logs the result through Email.logResult and Logger.trace.
 * It then hands an EmailVerifyAnotherSessionDispatch to ThreadHelper.runOnUiThread, so the
 * listener gets the result with the session map as its userInfo.
 */
package com.fenvozo.auth.ui.email

import android.content.Context
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.LogTag
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result

class EmailVerifyAnotherHandler(
    private val context: Context,
    private val listener: (Result) -> Unit
) : Function2<Result, String?, Unit> {
    override fun invoke(result: Result, session: String?) {
        Email.logResult(context, "Email.verifyAnother", result)

        // Unlike the Email.verify handler, the trace data also holds the raw session, which may be
        // null.
        Logger.trace(
            LogLevel.INFO,
            "Email.verifyAnother",
            logTagList(LogTag.CALLBACK),
            mapOf("result" to result.toJSONObject(), "session" to session)
        )

        // No session gives a null userInfo, not an empty map.
        val sessionParam = if (session != null) mapOf("session" to session) else null

        ThreadHelper.runOnUiThread(EmailVerifyAnotherSessionDispatch(listener, result, sessionParam))
    }
}
