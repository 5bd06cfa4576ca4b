/*
 * Holds the numeric result codes for member auth and starts a token refresh. fetch runs
 * RefreshTokenTask on a background thread through ThreadHelper.runOnDefaultThread. The completion
 * callback logs the result and posts it to the caller's listener on the UI thread by wrapping the
 * pair in a UiResultRunnable.
 */
package com.fenvozo.member.auth.operation

import android.content.Context
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.LogTag
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result
import com.fenvozo.log.CommonLog
import com.fenvozo.member.auth.RefreshTokenTask
import org.json.JSONObject

object Operation {
    /**
     * Each condition name appears twice, once plain and once with the _AuthSign suffix, and the
     * two carry different numeric values.
     */
    const val DuplicateLoginCode = 11247
    const val SanctionCode = 10122
    const val WithdrawCode = 10172
    const val InactiveCode = 11239
    const val LoginRestrictionsCode = 11245
    const val RepeatedPasswordErrorCode = 11246
    const val BlockOverseasLoginCode = 11248
    const val DuplicateLoginCode_AuthSign = 43103
    const val SanctionCode_AuthSign = 43104
    const val LoginRestrictionsCode_AuthSign = 43101
    const val RepeatedPasswordErrorCode_AuthSign = 43102
    const val WithdrawCode_AuthSign = 44001
    const val InactiveCode_AuthSign = 44000
    const val BlockOverseasLoginCode_AuthSign = 44004
    const val PasswordInvalidCode = 43002
    const val RequiredCaptchaCode = 49700

    // Device info without the carrier and running platform type entries
    internal fun getDeviceInfoWithoutCarrier(): JSONObject {
        // JSONObject.remove on an absent key does nothing, so this works whether or not CommonLog
        // includes the two entries.
        val deviceInfo = CommonLog.makeDeviceInfo()
        deviceInfo.remove("carrier")
        deviceInfo.remove("runningPlatformType")
        return deviceInfo
    }

    @JvmStatic
    fun fetch(context: Context, listener: (Result) -> Unit) {
        Logger.trace(LogLevel.INFO, "MemberOperation.fetch", logTagList(LogTag.CALL), mapOf("context" to context))
        // The callback logs on whatever thread the task finishes on, then hands the listener call
        // to the UI thread.
        val onCompletion: (Result) -> Unit = { result: Result ->
            Logger.trace(LogLevel.INFO, "MemberOperation.fetch", logTagList(LogTag.CALLBACK), mapOf("result" to result.toJSONObject()))
            ThreadHelper.runOnUiThread(UiResultRunnable(listener, result))
        }

        val task = RefreshTokenTask(context, onCompletion)
        // fetch returns at once, and the outcome reaches the caller only through listener.
        ThreadHelper.runOnDefaultThread(task)
    }
}
