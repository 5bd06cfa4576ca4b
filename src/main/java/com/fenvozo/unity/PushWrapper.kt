/*
 * Connects Unity to the Push module: fetching and registering a device token, reading and updating
 * push settings, and relaying incoming messages. Each call uses the application context of Unity's
 * current Activity and replies through UnitySendMessage to the game object named by objectName
 * with a JSON string shaped {"identifier": id, "value": {...}}. Request replies go to CallMessage,
 * while the message listener posts each incoming message to NotifyMessage, tagged with the
 * identifier given when the listener was set. Only updatePushSettings parses its input before
 * calling the module, and it stops without a reply when parsing fails.
 */
package com.fenvozo.unity

import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.push.Push
import com.fenvozo.push.PushSettings
import com.unity3d.player.UnityPlayer
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object PushWrapper {
    private const val TAG = "PushWrapper"

    private const val objectName = "StoveSDK"

    private const val functionName = "CallMessage"

    private const val notifyFunctionName = "NotifyMessage"

    private const val IdentifierKey = "identifier"

    private const val ValueKey = "value"

    private const val ResultKey = "result"

    private const val TokenKey = "token"

    private const val PushSettingsKey = "pushSettings"

    private const val MessageKey = "message"

    @JvmStatic
    fun getVersion(): String = "2.8.1"

    @JvmStatic
    fun fetchToken(identifier: String) {
        val context = UnityPlayer.currentActivity.applicationContext
        Push.fetchToken(
            context = context,
        ) { result, token ->
            val obj = JSONObject().apply {
                putIgnoreException(IdentifierKey, identifier)
                putIgnoreException(ValueKey, JSONObject().apply {
                    putIgnoreException(ResultKey, result.toJSONObject())
                    // The token is put next to the result whether or not the fetch succeeded, so
                    // Unity should check result first.
                    putIgnoreException(TokenKey, token)
                })
            }.toString()

            UnityPlayer.UnitySendMessage(objectName, functionName, obj)
        }
    }

    @JvmStatic
    fun registerPush(token: String, identifier: String) {
        val context = UnityPlayer.currentActivity.applicationContext
        Push.registerPush(
            context = context,
            token = token,
        ) {
            val obj = JSONObject().apply {
                putIgnoreException(IdentifierKey, identifier)
                putIgnoreException(ValueKey, JSONObject().apply {
                    // Only the result is sent back, with no token or settings alongside it.
                    putIgnoreException(ResultKey, it.toJSONObject())
                })
            }.toString()

            UnityPlayer.UnitySendMessage(objectName, functionName, obj)
        }
    }

    @JvmStatic
    fun fetchPushSettings(identifier: String) {
        val context = UnityPlayer.currentActivity.applicationContext
        Push.fetchPushSettings(
            context = context,
        ) { result, pushSettings ->
            val obj = JSONObject().apply {
                putIgnoreException(IdentifierKey, identifier)
                putIgnoreException(ValueKey, JSONObject().apply {
                    putIgnoreException(ResultKey, result.toJSONObject())
                    // pushSettings may be null, so the ?. passes null instead of throwing on
                    // toJSONObject.
                    putIgnoreException(PushSettingsKey, pushSettings?.toJSONObject())
                })
            }.toString()
            UnityPlayer.UnitySendMessage(objectName, functionName, obj)
        }
    }

    @JvmStatic
    fun updatePushSettings(pushSettingsString: String, identifier: String) {
        // Parsing happens before the context is read, so an unparseable string is logged and the
        // method returns with no Push call and no Unity reply.
        val pushSettings = PushSettings.from(pushSettingsString) ?: return Logger.trace(
            LogLevel.ERROR, "$TAG.updatePushSettings", logTagList("pushSettings is null")
        )
        val context = UnityPlayer.currentActivity.applicationContext

        Push.updatePushSettings(
            context = context,
            pushSettings = pushSettings,
        ) { result, pushSettings ->
            val obj = JSONObject().apply {
                putIgnoreException(IdentifierKey, identifier)
                putIgnoreException(ValueKey, JSONObject().apply {
                    putIgnoreException(ResultKey, result.toJSONObject())
                    // This pushSettings is the callback's parameter, which shadows the parsed
                    // argument. Unity therefore receives the settings the module reports back, not
                    // the ones it sent.
                    putIgnoreException(PushSettingsKey, pushSettings?.toJSONObject())
                })
            }.toString()
            UnityPlayer.UnitySendMessage(objectName, functionName, obj)
        }
    }

    @JvmStatic
    fun setMessageDelegate(identifier: String) {
        val context = UnityPlayer.currentActivity.applicationContext
        // Each incoming message arrives as a map and is sent to NotifyMessage under value.message,
        // tagged with the identifier captured here.
        Push.setMessageListener(
            context = context,
        ) {
            val obj = JSONObject().apply {
                putIgnoreException(IdentifierKey, identifier)
                putIgnoreException(ValueKey, JSONObject().apply {
                    putIgnoreException(MessageKey, convert(it))
                })
            }.toString()
            UnityPlayer.UnitySendMessage(objectName, notifyFunctionName, obj)
        }
    }

    /**
     * Copies every entry into a JSONObject under the same key. For example, the map {"title":"Hi"}
     * becomes {"title":"Hi"}. Values may be null and are handed to putIgnoreException as they are.
     */
    private fun convert(messageMap: Map<String, String?>): JSONObject {
        return JSONObject().apply {
            messageMap.forEach {
                putIgnoreException(it.key, it.value)
            }
        }
    }
}
