/*
 * Forwards Unity requests to the Log module, always passing the application context of Unity's
 * current Activity. add parses a serialized LogEvent and, once the module reports back, sends
 * {"identifier": id, "value": {"result": ...}} to the CallMessage method of the game object named
 * by objectName. getSDKVersions and flush return directly and send no Unity message.
 */
package com.fenvozo.unity

import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.log.Log
import com.fenvozo.log.LogEvent
import com.unity3d.player.UnityPlayer
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object LogWrapper {
    private const val TAG = "LogWrapper"

    private const val objectName = "StoveSDK"

    private const val functionName = "CallMessage"

    private const val IdentifierKey = "identifier"

    private const val ValueKey = "value"

    private const val ResultKey = "result"

    @JvmStatic
    fun getVersion(): String = "2.8.3"

    @JvmStatic
    fun add(logEventString: String, identifier: String) {
        val context = UnityPlayer.currentActivity.applicationContext
        // An unparseable event string is logged and dropped, so no Log.add call is made and Unity
        // gets no reply for that identifier.
        val logEvent = LogEvent.from(logEventString) ?: return Logger.trace(
            LogLevel.ERROR, "$TAG.add", logTagList("logEvent is null")
        )

        Log.add(
            context = context,
            event = logEvent,
        ) {
            val obj = JSONObject().apply {
                putIgnoreException(IdentifierKey, identifier)
                putIgnoreException(ValueKey, JSONObject().apply {
                    putIgnoreException(ResultKey, it.toJSONObject())
                })
            }.toString()
            UnityPlayer.UnitySendMessage(objectName, functionName, obj)
        }
    }
    @JvmStatic
    fun getSDKVersions(): String {
        val context = UnityPlayer.currentActivity.applicationContext
        // Converts the module's result to text with toString, so the returned format is whatever
        // that object's toString produces.
        return Log.getSDKVersions(
            context = context,
        ).toString()
    }

    @JvmStatic
    fun flush() {
        val context = UnityPlayer.currentActivity.applicationContext
        // No callback is attached, so Unity gets no signal when the flush finishes.
        Log.flush(context)
    }
}
