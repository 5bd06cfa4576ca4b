/*
 * Completes a changePassword call. On the calling thread it records the result through
 * Email.logResult and writes an INFO callback trace holding the result as JSON, before the wrapped
 * callback runs.
 */
package com.fenvozo.auth.ui.email

import android.content.Context
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.LogTag
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result

// region ChangePasswordResultHandler
internal class ChangePasswordResultHandler(
    private val context: Context,
    private val callback: (Result) -> Unit
) : (Result) -> Unit {
    override fun invoke(result: Result) {
        Email.logResult(context, "Email.changePassword", result)

        Logger.trace(
            LogLevel.INFO,
            "Email.changePassword",
            logTagList(LogTag.CALLBACK),
            mapOf("result" to result.toJSONObject())
        )

        // The callback always runs on the UI thread, so callers may update views directly.
        ThreadHelper.runOnUiThread {
            callback(result)
        }
    }
}
//endregion
