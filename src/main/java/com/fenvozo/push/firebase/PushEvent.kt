/*
 * Handles push notification actions on a background IntentService worker, tracing each intent's
 * type and pid. When the type is dismiss, it records a Push.dismiss log event carrying the pid.
 * Click intents are traced but cause nothing further here.
 */
package com.fenvozo.push.firebase

import android.app.IntentService
import android.content.Intent
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.log.Logger
import com.fenvozo.log.Log
import com.fenvozo.log.LogEvent
import org.json.JSONObject

class PushEvent : IntentService("StovePushEvent") {

    companion object {
        const val TypeKey = "type"
        const val ClickType = "click";
        const val DismissType = "dismiss";
    }

    private val tag = "FirebasePushEvent"

    override fun onHandleIntent(intent: Intent?) {
        val context = getApplicationContext()

        // A missing intent or type extra leads to nothing beyond the trace.
        val type: String? = intent?.getStringExtra(TypeKey)
        Logger.trace(null, "$tag.onHandleIntent", params = mapOf("type" to type, "pid" to intent?.getStringExtra("pid")))

        if (type != null) {
            if (type == DismissType) {
                val pid = intent?.getStringExtra("pid") ?: ""
                val stcParam = JSONObject()
                stcParam.putIgnoreException("pid", pid)
                Log.add(context, LogEvent("Push.dismiss", stcParam))
            }
        }
    }
}
