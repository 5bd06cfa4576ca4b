/*
 * Fetches or reloads a captcha for callers. Both functions trace the call and run their action on
 * the default thread. On completion they trace the result, key and URL, and record a log event
 * that carries only the result JSON. They then post a delivery object, so the caller's listener
 * runs on the UI thread.
 */
package com.fenvozo.member.auth.captcha

import android.content.Context
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.LogTag
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result
import com.fenvozo.log.Log
import com.fenvozo.log.LogEvent
import com.fenvozo.member.auth.CaptchaReloader
import com.fenvozo.member.auth.FetchCaptchaAction
import org.json.JSONObject

object Captcha {

    const val SignUpCaptchaKey = "SignUpCaptchaKey"
    const val SignInCaptchaKey = "SignInCaptchaKey"
    const val UserInfoReasonKey = "userinfo_reason"

    @JvmStatic
    fun fetch(context: Context, listener: (result: Result, captchaKey: String?, captchaUrl: String?) -> Unit) {
        Logger.trace(LogLevel.INFO, "MemberCaptcha.fetch", logTagList(LogTag.CALL),
            mapOf("context" to context))
        ThreadHelper.runOnDefaultThread(FetchCaptchaAction { result, captchaKey, captchaUrl ->
            Logger.trace(LogLevel.INFO, "MemberCaptcha.fetch", logTagList(LogTag.CALLBACK),
                mapOf("result" to result.toJSONObject(), "captcha_key" to captchaKey, "captcha_url" to captchaUrl))
            val data = JSONObject()
            data.putIgnoreException("result", result.toJSONObject())
            // Only the result goes into this Log event; the captcha key and URL appear only in the
            // trace above.
            Log.add(context, LogEvent("Captcha.fetch", parameters = data))
            // The listener is posted to the UI thread inside FetchResultDelivery instead of being
            // called here, so callers can touch views directly from it.
            ThreadHelper.runOnUiThread(FetchResultDelivery(listener, result, captchaKey, captchaUrl))
        })
    }

    @JvmStatic
    fun reload(context: Context, listener: (result: Result, captchaKey: String?, captchaUrl: String?) -> Unit) {
        Logger.trace(LogLevel.INFO, "MemberCaptcha.reload", logTagList(LogTag.CALL),
            mapOf("context" to context))
        // Mirrors fetch but uses CaptchaReloader and the Captcha.reload event name, so log entries
        // from the two paths stay distinguishable.
        ThreadHelper.runOnDefaultThread(CaptchaReloader { result, captchaKey, captchaUrl ->
            Logger.trace(LogLevel.INFO, "MemberCaptcha.reload", logTagList(LogTag.CALLBACK),
                mapOf("result" to result.toJSONObject(), "captcha_key" to captchaKey, "captcha_url" to captchaUrl))
            val data = JSONObject()
            data.putIgnoreException("result", result.toJSONObject())
            Log.add(context, LogEvent("Captcha.reload", parameters = data))
            ThreadHelper.runOnUiThread(ReloadResultDelivery(listener, result, captchaKey, captchaUrl))
        })
    }
}
