/*
 * Refreshes the login state and hands the Result back to the caller, and holds a set of named
 * integer result codes. When Constants.enableGUID is set, fetch logs the call and runs
 * RefreshLoginTask on a background thread. That task gets a forwarder which logs the outcome and
 * posts a ResultCallbackTask to the UI thread, so the listener runs there. Otherwise the call goes
 * to the member module's Operation.fetch, and the listener is invoked from inside that module's
 * callback.
 */
package com.fenvozo.auth.operation

import android.content.Context
import com.fenvozo.auth.RefreshLoginTask
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.LogTag
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result
import com.fenvozo.log.CommonLog
import org.json.JSONObject

/**
 * The _AuthSign codes are distinct numbers from the similarly named plain codes, for example
 * LoginRestrictionsCode is 11245 but LoginRestrictionsCode_AuthSign is 43101, so a comparison
 * against one never matches the other.
 */
object Operation {
    const val GoogleLoginCode = 30302

    const val AlreadyLinkedCode = 45000

    const val AlreadyUseEmailCode = 43200

    const val AlreadyMainUsedCode = 45004

    const val AlreadySubUsedCode = 45011

    const val LinkErrorCode = 13004

    const val WithdrawCode = 10172

    const val InactiveCode = 11239

    const val GameWithdrawCode = 406710

    const val AlreadyGameWithdrawCode = 70819

    const val LoginRestrictionsCode = 11245

    const val DuplicateLoginCode = 11247

    const val RepeatedPasswordErrorCode = 11246

    const val SanctionCode = 10122

    const val BlockOverseasLoginCode = 11248

    const val UnregisteredGUIDCode = 45006

    const val NotEmailFormatCode = 10184

    const val CurrentlyUsedPasswordCode = 10200

    const val UnregisteredMemberCode = 41007

    const val EmailSendingLimitCode = 46003

    const val EmailAlreadyVerifiedCode = 46007

    const val EmailVerificationSessionExpiredCode = 46207

    const val LoginRestrictionsCode_AuthSign = 43101

    const val DuplicateLoginCode_AuthSign = 43103

    const val RepeatedPasswordErrorCode_AuthSign = 43102

    const val WithdrawCode_AuthSign = 44001

    const val WithdrawCompletedCode_AuthSign = 44002

    const val InactiveCode_AuthSign = 44000

    const val BlockOverseasLoginCode_AuthSign = 44004

    const val SanctionCode_AuthSign = 43104

    const val RequiredCaptchaCode = 49700

    const val BlockIpCaptchaCode = 49500

    const val BlockIpAddressCode = 49501

    const val InvalidCaptchaCode = 49701

    const val NotCorrectCaptchaCode = 49702

    const val NotValidCaptchaTokenCode = 49703

    const val PasswordInvalidCode = 43002

    // Device info sent with the refresh request, without carrier and platform type
    internal fun getDeviceInfoWithoutCarrier(): JSONObject {
        val deviceInfo = CommonLog.makeDeviceInfo()
        // JSONObject.remove returns null without throwing when the key is absent, so these lines
        // are harmless if makeDeviceInfo did not set either field.
        deviceInfo.remove("carrier")
        deviceInfo.remove("runningPlatformType")
        return deviceInfo
    }

    /**
     * Lets Java callers write Operation.fetch(context, listener) on the class instead of going
     * through Operation.INSTANCE.
     */
    @JvmStatic
    public fun fetch(context: Context, listener: (Result) -> Unit) {
        // The flag is read on every call, so changing it switches between the two refresh paths
        // for later calls.
        if (Constants.enableGUID) {
            Logger.trace(
                LogLevel.INFO,
                "Operation.fetch",
                logTagList(LogTag.CALL),
                mapOf(
                    "context" to context,
                ),
            )

            // The forwarder is the only route from RefreshLoginTask to the caller's listener in
            // this branch. It wraps the listener and result in a ResultCallbackTask so the
            // listener runs on the UI thread, not the background thread the task finished on.
            val forwarder = { result: Result ->
                Logger.trace(
                    LogLevel.INFO,
                    "Operation.fetch",
                    logTagList(LogTag.CALLBACK),
                    mapOf(
                        "result" to result.toJSONObject(),
                    ),
                )

                ThreadHelper.runOnUiThread(ResultCallbackTask(listener, result))
            }

            // The refresh runs on the default background thread, so fetch returns at once and its
            // result arrives only through the listener.
            ThreadHelper.runOnDefaultThread(RefreshLoginTask(context, forwarder))
        } else {
            // This branch has no logging and no UI-thread hop; the listener runs on whatever
            // thread the member module calls back on.
            com.fenvozo.member.auth.operation.Operation.fetch(context) {
                listener(it)
            }
        }
    }
}
