/*
 * Exposes base SDK setup to Unity: build configuration, initialization of Constants, lookup of
 * constant values, and the app language. initialize first removes stored constants, then runs
 * Constants.init. It replies asynchronously through the same identifier/value/result JSON envelope
 * sent to StoveSDK.CallMessage. The other methods return their values directly or apply them with
 * no reply.
 */
package com.fenvozo.unity

import android.content.Context

import com.fenvozo.base.constants.BuildConfiguration
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.localization.Language
import com.fenvozo.base.localization.Localization
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.sharedPrefrences.remove
import com.unity3d.player.UnityPlayer

import org.json.JSONObject

object BaseWrapper {

    private const val IdentifierKey = "identifier"
    private const val ValueKey = "value"
    private const val ResultKey = "result"

    private const val TAG = "BaseWrapper"
    private const val objectName = "StoveSDK"
    private const val functionName = "CallMessage"

    @JvmStatic
    fun getVersion(): String {
        return "2.8.3"
    }

    @JvmStatic
    fun setBuildConfiguration(buildConfiguration: String) {
        // An unrecognized string gives null and is ignored without a log, so the previous
        // configuration stays in effect.
        val value = BuildConfiguration.from(buildConfiguration)
        if (value != null) {
            Constants.setBuildConfiguration(value)
        }
    }

    @JvmStatic
    fun initialize(zone: String, identifier: String) {
        val application = UnityPlayer.currentActivity.applicationContext

        // Drop previously stored constants before initializing again
        val sharedPreferences = application.getSharedPreferences("com.fenvozo.base.constants", Context.MODE_PRIVATE)
        sharedPreferences.remove(application, "constants")

        // The package name is used as the application name, and the callback's result is wrapped
        // under result and echoed with the identifier.
        Constants.init(
            context = application,
            applicationName = application.packageName,
            zone = zone
        ) {
            val value = JSONObject().apply {
                putIgnoreException(ResultKey, it.toJSONObject())
            }

            JSONObject().apply {
                putIgnoreException(IdentifierKey, identifier)
                putIgnoreException(ValueKey, value)

                val message = this.toString()
                UnityPlayer.UnitySendMessage(
                    objectName,
                    functionName,
                    message
                )
            }
        }
    }

    @JvmStatic
    fun get(key: String): String {
        // A missing key comes back as an empty string rather than null.
        return Constants.get(key, "")
    }

    @JvmStatic
    fun get(key: String, default: Boolean): Boolean {
        return Constants.get(key, default)
    }

    @JvmStatic
    fun getLanguage(): Int {
        val application = UnityPlayer.currentActivity.applicationContext
        // The language crosses the bridge as its enum ordinal, so the order of the Language
        // entries defines the numbers Unity sees.
        return Localization.getLanguage(application).ordinal
    }

    @JvmStatic
    fun setLanguage(ordinal: Int) {
        val context = UnityPlayer.currentActivity.applicationContext
        // An ordinal with no matching Language gives null, which is logged, and Localization is
        // left unchanged.
        val value = Language.from(ordinal)
        if (value == null) {
            Logger.trace(
                level = LogLevel.ERROR,
                tag = "$TAG.setLanguage",
                tags = logTagList("language is null")
            )
            return
        }

        Localization.setLanguage(context, value)
    }
}
