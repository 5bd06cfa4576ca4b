/*
 * Routes analytics events to a platform logger that is created on the first add, and reports play
 * time for a user whose stored info holds a token. User info is cached in memory and persisted in
 * shared preferences. A token starts a repeating timer that posts elapsed whole minutes to a
 * gateway endpoint. Activity lifecycle callbacks stop that timer when the app leaves the
 * foreground and restart it when the app returns. The cache, timer job, last timestamp and
 * background flag are shared by these paths.
 */
package com.fenvozo.log

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import com.fenvozo.base.constants.Constants
import com.fenvozo.base.localization.Localization
import com.fenvozo.base.localization.LocalizationObserver
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.LogTag
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.network.HttpMethod
import com.fenvozo.base.network.Network
import com.fenvozo.base.network.Request
import com.fenvozo.base.result.Result
import com.fenvozo.base.sharedPrefrences.get
import com.fenvozo.base.sharedPrefrences.put
import com.fenvozo.base.sharedPrefrences.remove
import com.fenvozo.base.util.Utils
import com.fenvozo.log.platform.PlatformLogger

import java.util.Date
import java.util.UUID
import java.util.concurrent.Executors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

object Log {
    const val DEFAULT_LOG_FIRE_COUNT = 50
    /**
     * Backed by one thread, so flush work and play-time requests launched here run one at a time,
     * in launch order.
     */
    private val scope = CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher())
    private var initialized = false

    @JvmStatic
    @JvmOverloads
    fun add(context: Context, event: LogEvent, listener: ((Result) -> Unit)? = null) {
        // The flag is set before init runs, so an add issued from inside init does not enter init
        // again.
        if (!initialized) {
            initialized = true
            init(context)
        }

        // Only non-custom events whose name starts with "click.", such as "click.menu", are also
        // traced with the CLICK tag.
        if (event.name.startsWith("click.") && !event.isCustomAction)
            Logger.trace(LogLevel.INFO, event.name, logTagList(LogTag.CLICK))

        // Until init has assigned platformLogger, the null-safe calls skip the event without
        // notice.
        if (event.isCustomAction) platformLogger?.addCustomLog(context, event, listener)
        else platformLogger?.add(context, event, listener)
    }

    internal fun addLatencyLog(context: Context, event: LogEvent) {
        platformLogger?.addLatencyLog(context, event)
    }

    @JvmStatic
    fun flush(context: Context) {
        Logger.trace(LogLevel.TEST, "Log.flush")
        // Runs on the single-thread scope, flushing the platform logger before Logger.
        scope.launch {
            platformLogger?.flush(context)
            Logger.flush()
        }
    }

    /**
     * Loads lazily and then reuses the cached object. A missing or malformed stored string yields
     * an empty object, and the same instance is returned each time.
     */
    fun getUserInfo(context: Context): JSONObject {
        if (null == userInfoCache) {
            val stringValue = get(CommonLog.getSharedPreferences(context), context, "userInfo", null)
            if (null == stringValue) {
                userInfoCache = JSONObject()
            } else {
                try {
                    userInfoCache = JSONObject(stringValue)
                } catch (jse: JSONException) {
                    userInfoCache = JSONObject()
                }

            }
        }
        return userInfoCache!!
    }

    @JvmStatic
    fun getSDKVersions(context: Context): JSONObject {
        return try {
            val sdkVersions: String = get(
                    CommonLog.getSharedPreferences(context),
                    context,
                    "version_android",
                    null
            ) ?: "{}"
            // A missing key or invalid stored JSON throws here and falls through to an empty
            // object.
            JSONObject(sdkVersions).getJSONObject("stove_sdk")
        } catch (e: Exception) {
            JSONObject()
        }
    }

    @JvmStatic
    fun setExternalId(id: String) {
        Logger.trace(LogLevel.INFO, "Log.setExternalId", params = mapOf("external_id" to id))
        Logger.setExternalId(id)
        CommonLog.setExternalId(id)
    }

    @JvmStatic
    fun setLifecycleCallback(activity: Activity) {
        val context: Context = activity.applicationContext
        // Registered on the application, so the callbacks see every activity. Each call adds
        // another registration.
        activity.application.registerActivityLifecycleCallbacks(object :
                Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {

                // inBackground starts false, so only a return from background restarts the timer,
                // not the first start after registering.
                if (inBackground) {
                    inBackground = false
                    if (getUserInfo(context).optString(TokenKey).isNotEmpty()) {
                        startPlayTimer(context)
                    }
                }
            }

            override fun onActivityStopped(activity: Activity) {
                // Stopping one activity while another stays visible does not count as background.
                // Pending minutes are sent before the timestamp is cleared.
                if (!Utils.isForeground(context)) {
                    inBackground = true
                    sendPlayTime(context)
                    playTimerJob?.cancel()
                    playTimerJob = null
                    lastPlayTimeSec = null
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

            }

            override fun onActivityResumed(activity: Activity) {

            }

            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {

            }

        })

        LatencyLog().run {
          measure(context)
        }
        NGdsLatencyLog().run {
            measure()
        }
    }

    private var platformLogger: PlatformLogger? = null

    internal fun init(context: Context) {
        LocalizationObserver.observe {
          CommonLog.setDeviceLanguage(context)

          add(context,
              LogEvent(
                  "Localization.setLanguage",
                  parameters = JSONObject()
                      .put(
                          "language",
                          Localization.getLanguage(context).ordinal
                      ),
                  isCustomAction = false
              )
          )
        }
        // Assigned after the localization observer is registered.
        platformLogger = PlatformLogger(context)
    }

    private var playTimerJob: Job? = null
    private var lastPlayTimeSec: Long? = null
    /**
     * Minutes are rounded with Math.rint: 150 s gives 2.5 and rounds to 2, and 89 s gives 1.
     * lastPlayTimeSec is not changed here; the timer loop stamps it again.
     */
    fun sendPlayTime(context: Context) {
        lastPlayTimeSec?.let { nonNullLastPlayTimeSec ->
            val playTimeSec = Math.rint(
                (Date().time / 1000 - nonNullLastPlayTimeSec) / 60.0
            ).toInt()
            // Rounded to whole minutes; up to half a minute, nothing is sent and lastPlayTimeSec is
            // kept.
            if (playTimeSec >= 1) {
              val userInfo = getUserInfo(context = context)
              val userToken = userInfo.optString(TokenKey)
              // Without a token, nothing is sent.
              if (userToken.isEmpty()) return

              val transactionId = UUID.randomUUID().toString()
              val gameId = Constants.get("service_id", "")
              // Builds a form-style body such as "play_time=2&transaction_id=<uuid>&game_id=<id>".
              // Each call gets a new transaction id.
              val params = mapOf(
                  "play_time" to playTimeSec.toString(),
                  "transaction_id" to transactionId,
                  "game_id" to gameId
              ).map {
                "${it.key}=${it.value}"
              }.joinToString("&")

              scope.launch {
                val gatewayUrl = Constants.get("mega_gateway_url", "https://api.gateway.example")
                val url = "$gatewayUrl/gamelog/v2.0/setgamelog"
                val request = Request(
                    url = url,
                    method = HttpMethod.POST,
                    body = params.toByteArray(Charsets.UTF_8),
                    headers = mapOf(
                        "Authorization" to "bearer $userToken"
                    )
                ).setModule(ModuleName)
                    .setVersion("2.8.3")
                Network.performRequest(context, request)
              }
            }
        }
    }

    fun startPlayTimer(context: Context) {
        // The default is 1800 s, which is 30 minutes.
        val playTimeSec = Constants.get("play_time_sec", 30 * 60)
        // Interval is clamped to 60..3600 seconds; 0 means effectively never
        val schedularTimeMsec: Long = (if (playTimeSec < 0) {
            // A negative setting returns before the old job is cancelled, so any running timer
            // keeps going.
            return
        } else if (playTimeSec == 0) {
            // Multiplied as Long, so Int.MAX_VALUE * 1000 does not overflow; it is about 24.8
            // days.
            Int.MAX_VALUE
        } else if (playTimeSec < 60) {
            60
        } else if (playTimeSec <= 3600) {
            playTimeSec
        } else /* playTimeSec > 3600 */ {
            3600
        }) * 1000L

        // Cancelling first keeps only one timer loop running.
        playTimerJob?.cancel()
        playTimerJob = null
        lastPlayTimeSec = null

        // Runs on Dispatchers.Default, not the single-thread scope. Each round stamps the start,
        // waits, then sends. With the 1800 s default, each send reports 30 minutes.
        playTimerJob = CoroutineScope(Dispatchers.Default).launch {
            while (true) {
                lastPlayTimeSec = Date().time / 1000
                delay(schedularTimeMsec)
                sendPlayTime(context)
            }
        }
    }

    private var userInfoCache: JSONObject? = null
    /**
     * Picks one of three paths: an empty object, info without a token, or info with a token.
     */
    fun setUserInfo(context: Context, userInfo: JSONObject) {
        // An empty object sends pending minutes, stops the timer and erases both the cache and the
        // stored copy.
        if (userInfo.length() == 0) {
            sendPlayTime(context)

            playTimerJob?.cancel()
            playTimerJob = null
            lastPlayTimeSec = null

            userInfoCache = null
            remove(
                CommonLog.getSharedPreferences(context),
                context,
                "userInfo"
            )
            return
        }

        // With no token, the timer stops and the info is kept in memory only, not persisted.
        if (userInfo.optString(TokenKey).isNullOrEmpty()) {
            sendPlayTime(context)

            playTimerJob?.cancel()
            playTimerJob = null
            lastPlayTimeSec = null

            userInfoCache = userInfo
            return
        }

        // The check reads the previous info. The cache is replaced before sendPlayTime, so pending
        // minutes go out with the new token before the timer restarts.
        if (getUserInfo(context).has(UserIdKey)) {
            userInfoCache = userInfo
            put(
                CommonLog.getSharedPreferences(context),
                context,
                "userInfo",
                userInfo.toString()
            )
            sendPlayTime(context)
            startPlayTimer(context)
        } else {
            userInfoCache = userInfo
            put(
                CommonLog.getSharedPreferences(context),
                context,
                "userInfo",
                userInfo.toString()
            )
            startPlayTimer(context)
        }
    }

    /**
     * Set only by the lifecycle callbacks.
     */
    private var inBackground = false

    /**
     * Keys read from the user info JSON; TokenKey and UserIdKey drive the play-time logic here.
     */
    const val WorldKey = "world_id"
    const val CharacterNumberKey = "character_no"
    const val UserIdKey = "user_id"
    const val TokenKey = "token"
    const val OauthTypeKey = "oauth_type"
    const val Domain = "com.fenvozo.log"
    /**
     * Module name attached to play-time requests.
     */
    const val ModuleName = "Log"

}
