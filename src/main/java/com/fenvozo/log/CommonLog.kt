/*
 * Builds the common JSON fields used for log events: app and user ids, device data, ad id,
 * versions, time and character info. makeDeviceInfoAsync builds the device info on the default
 * thread and keeps it in deviceInfo. makeCommonLog only copies that value, so a log built before
 * the task finishes gets an empty device_info. The ad id and preferences are cached in fields
 * after their first successful lookup. makeDeviceInfoAsync also counts launches in shared
 * preferences to set is_first_execute, so is_first_execute stays null in logs built before that
 * first call.
 */
package com.fenvozo.log

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.localization.Localization
import com.fenvozo.base.sharedPrefrences.get
import com.fenvozo.base.sharedPrefrences.put
import com.fenvozo.base.util.Utils
import java.io.IOException
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

object CommonLog {

    /**
     * Makes the launch count run once per process, even if makeDeviceInfoAsync is called from
     * several threads at once.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Null until DeviceInfoTask runs, and each later run replaces it. setDeviceLanguage and
     * setExternalId edit it in place, and readers get a copy through makeDeviceInfo.
     */
    private var deviceInfo: JSONObject? = null
    private var preferences: SharedPreferences? = null
    /**
     * "1" when the stored launch count was zero and "0" otherwise. It stays null until
     * makeDeviceInfoAsync first runs.
     */
    private var isFirstExecute: String? = null
    /**
     * Cached ad id. Once it is non-empty, getAdId returns it without asking Play services.
     */
    private var adId: String? = null
    /**
     * Kept so that later DeviceInfoTask runs include it.
     */
    private var externalId: String? = null

    /**
     * The event's additional parameters are written after the common fields, so a same-named event
     * key is put after the common one. A null parameter object adds nothing.
     */
    internal fun buildCommonLog(context: Context, event: LogEvent): JSONObject {
        val commonLog = makeCommonLog(context)
        event.additionalParameters?.run {
            keys()
                .forEach { key: String -> putIgnoreException(commonLog, key, get(key)) }
        }
        return commonLog
    }

    /**
     * Returns the cached id when there is one; otherwise it asks Play services, whose
     * getAdvertisingIdInfo blocks and may not be called on the main thread. Each of the three
     * caught failures gives an empty string, and nothing is cached.
     */
    fun getAdId(context: Context): String {
        val cachedId = adId ?: ""
        if (cachedId.isNotEmpty()) {
            return cachedId
        }

        try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)

            // A null info is treated as tracking not limited, with an empty id.
            val limitAdTracking = adInfo?.isLimitAdTrackingEnabled ?: false
            val id = adInfo?.id ?: ""

            // The id is only cached when ad tracking is not limited
            if (!limitAdTracking && id.isNotEmpty()) {
                adId = id
                setAdid(id)
            }

            // An id under limited tracking is still returned but not cached, so the next call
            // queries Play services again.
            return id
        } catch (e: IOException) {} catch (e: GooglePlayServicesNotAvailableException) {} catch (e: GooglePlayServicesRepairableException) {}

        return ""
    }

    /**
     * Opens the private "com.fenvozo.log" preferences on first use and reuses that instance
     * afterwards.
     */
    internal fun getSharedPreferences(context: Context): SharedPreferences =
        preferences
            ?: context.getSharedPreferences("com.fenvozo.log", Context.MODE_PRIVATE)
                .also {
                    preferences = it
                }

    /**
     * Builds a new object on every call. Missing constants fall back to defaults, for example
     * "live" for environment; a missing user id becomes "0".
     */
    internal fun makeCommonLog(context: Context): JSONObject {
        val userInfo = Log.getUserInfo(context)
        val commonLog = JSONObject()
        commonLog.apply {
            putIgnoreException(this, "app_id", Constants.get("service_id", ""))
            putIgnoreException(this, "environment", Constants.get("environment", "live"))
            putIgnoreException(this, "log_source_type", "sdk")
            // With GUIDs enabled the user id goes under "guid", otherwise under "member_no", never
            // both.
            if (Constants.enableGUID) putIgnoreException(this, "guid", userInfo.optString("user_id", "0")) else putIgnoreException(this, "member_no", userInfo.optString("user_id", "0"))
            putIgnoreException(this, "oauth_type", userInfo.optString("oauth_type", ""))
            putIgnoreException(this, "country", Constants.get("nation", ""))
            putIgnoreException(this, "locale", Localization.getLanguageString(context))
            // makeDeviceInfo returns a copy, so removing carrier here leaves the cached deviceInfo
            // untouched. Before DeviceInfoTask runs, the copy is an empty object.
            makeDeviceInfo().run {
                remove("carrier")
                putIgnoreException(commonLog, "device_info", this)
            }
            putIgnoreException(this, "app_publish_ver", Utils.getAppVersion(context))
            putIgnoreException(this, "device_id", Utils.getDeviceId(context))
            putIgnoreException(this, "device_adid", getAdId(context))
            putIgnoreException(this, "device_name", Build.MODEL)
            putIgnoreException(this, "device_os_name", "android")
            putIgnoreException(this, "device_os_ver", Build.VERSION.RELEASE)
            // Null until makeDeviceInfoAsync has counted the launch.
            putIgnoreException(this, "is_first_execute", isFirstExecute)
            putIgnoreException(this, "market_game_id", context.packageName)

            putIgnoreException(this, "transaction_id", Utils.getTransactionId())
            putIgnoreException(this, "mobile_sdk_version", "2.8.2")
            putIgnoreException(this, "log_sdk_version", "2.8.3")
            // Milliseconds since the epoch, taken when this log is built.
            putIgnoreException(this, "client_timestamp", System.currentTimeMillis())
            putIgnoreException(this, "client_timezone", TimeZone.getDefault().id)
            putIgnoreException(
                this,
                "character_info",
                JSONObject().apply {
                    // A missing character_no becomes 0.
                    val characterNumber = try {
                         userInfo.optLong("character_no", 0L)
                    } catch (e: NumberFormatException) {
                        0L
                    }

                    putIgnoreException(this, "character_no", characterNumber)
                    // world_id is added only when the user info has it, so the key may be absent.
                    if (userInfo.has("world_id")) {
                        putIgnoreException(
                            this,
                            "world_id",
                            userInfo.optString("world_id")
                        )
                    }
                }
            )
            // The gds constant must hold a JSON object string. If it does not parse, gds_info is
            // left out; with no constant, "{}" gives an empty object.
            try {
                putIgnoreException(commonLog, "gds_info", JSONObject(Constants.get("gds", "{}")))
            } catch (e: JSONException) {}
        }

        return commonLog
    }

    /**
     * The round trip through a string gives each caller an independent copy, which it can edit
     * without touching the cache; a null cache gives {}.
     */
    fun makeDeviceInfo(): JSONObject {
        return JSONObject(deviceInfo?.toString() ?: "{}")
    }

    /**
     * Builds device info, stores a copy as deviceInfo, then passes the built object to the
     * listener. The listener therefore runs on whatever thread runs this task, which
     * makeDeviceInfoAsync puts on the default thread.
     */
    private class DeviceInfoTask(private val context: Context, private val listener: (JSONObject) -> Unit) : () -> Unit {
        override fun invoke() {
            val info = JSONObject()
            info.run {
                putIgnoreException(this, "language", Localization.getLanguageString(context))
                putIgnoreException(this, "device_id", Utils.getDeviceId(context))
                putIgnoreException(this, "device_name", Build.MODEL)
                putIgnoreException(this, "country", Constants.get("nation", ""))
                putIgnoreException(this, "transaction_id", Utils.getTransactionId())
                putIgnoreException(this, "mnc", Utils.getMnc(context))
                putIgnoreException(this, "mcc", Utils.getMcc(context))
                putIgnoreException(this, "carrier", Utils.getCarrierName(context))
                putIgnoreException(this, "os_name", "android")
                putIgnoreException(this, "os_version", Build.VERSION.RELEASE)
                putIgnoreException(this, "rooting", "N")
                // getAdId may call Play services here, off the main thread.
                putIgnoreException(this, "adid", getAdId(context))
                putIgnoreException(this, "runningPlatformType", Utils.getRunningPlatformType(context))
                putIgnoreException(this, "external_id", externalId ?: "")
            }

            // Storing a copy means the listener's changes to info do not reach the cache.
            // Likewise, changes made through setDeviceLanguage or setExternalId do not reach the
            // listener's object.
            deviceInfo = JSONObject(info.toString())
            listener(info)
        }
    }

    /**
     * Counts the launch on the first call only, but every call queues a new DeviceInfoTask that
     * overwrites deviceInfo and calls its own listener.
     */
    fun makeDeviceInfoAsync(context: Context, listener: (JSONObject) -> Unit) {
        // Only the first call counts the launch
        if (initialized.compareAndSet(false, true)) {
            val preferences = getSharedPreferences(context)
            // A missing or non-numeric count counts as 0. Stored "0" gives "1" and writes "1". On
            // the next launch, "1" gives "0".
            val number = preferences.get(context, "logInitCount", "0")?.toIntOrNull() ?: 0
            // The count goes up on each process start, but only a stored zero makes
            // is_first_execute "1".
            preferences.put(context, "logInitCount", (number + 1).toString())
            isFirstExecute = if (number == 0) "1" else "0"
        }
        // Runs even when the launch was already counted, so repeated calls still refresh
        // deviceInfo.
        ThreadHelper.runOnDefaultThread(DeviceInfoTask(context, listener))
    }

    /**
     * Replaces the id that getAdId returns; an empty string makes getAdId query Play services
     * again.
     */
    fun setAdid(adId: String) {
        CommonLog.adId = adId
    }

    /**
     * Changes the cached device info in place and does nothing before DeviceInfoTask has run. A
     * later run of the task reads the language afresh.
     */
    fun setDeviceLanguage(context: Context) {
        deviceInfo?.run {
            putIgnoreException(this, "language", Localization.getLanguageString(context))
        }
    }

    /**
     * Stores the id for later DeviceInfoTask runs and patches the existing cache, writing an empty
     * string for null.
     */
    internal fun setExternalId(externalId: String?) {
        CommonLog.externalId = externalId
        deviceInfo?.run {
            putIgnoreException(
                this,
                "external_id",
                externalId ?: ""
            )
        }
    }
}
