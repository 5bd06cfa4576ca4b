/*
 * The hub of sign-in. It holds the session (accessToken) and starts each job on its action class:
 * initialize, login, register, withdrawal, game withdrawal, wake-up, unregistration cancel and
 * captcha; link is on User, the terms on TermsOfService and the session check on
 * operation.Operation. The other members are the steps those classes call: the stored token, its
 * refresh timer, the heartbeat, the maintenance and app-update checks and the sign-in server calls.
 * The public jobs call back on the UI thread, except login, register and the captcha calls, which
 * call back on the thread of the last server reply.
 */
package com.fenvozo.auth

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Bundle
import com.fenvozo.auth.termsofservice.TermsOfService
import com.fenvozo.auth.termsofservice.TermsOfServiceData
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.localization.Localization
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result
import com.fenvozo.base.util.Utils
import com.fenvozo.log.CommonLog
import com.fenvozo.log.Log
import com.fenvozo.log.LogEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** (result, token, login environment): the result of a login or a registration. */
typealias AuthCallback = (Result, AccessToken?, String?) -> Unit
/** (result, login environment, link status "signup", "signin" or null): the result of a link. */
typealias LinkCallback = (Result, String?, String?) -> Unit
/** (result, captcha key, image URL). */
typealias CaptchaListener = (Result, String?, String?) -> Unit
typealias Callback = (Result) -> Unit
typealias LoginResultCallback = (Result) -> Unit
typealias WithdrawCallback = (Result) -> Unit
typealias WithdrawalCallback = (Result) -> Unit
typealias UnregisterCallback = (Result) -> Unit

object Auth {
    private const val Domain = "com.fenvozo.auth"
    private const val EnvironmentKey = "com.fenvozo.environment"

    @Volatile
    var isInitialized = false

    /** The environment read from the meta-data com.fenvozo.environment by initialize. */
    var zone: String? = null

    @Volatile
    var accessToken: AccessToken? = null
        private set

    /** Set while the app is in the background: the heartbeat skips its beats. */
    @Volatile
    var heartbeatFlag = false

    val unauthorizedErrorResult = Result(Domain, 30002, "UnauthorizedError")

    private val scope = CoroutineScope(Dispatchers.Default)
    private var tokenRefreshJob: Job? = null
    private var heartbeatJob: Job? = null
    private lateinit var context: Context

    @JvmStatic
    fun initialize(activity: Activity, callback: (Result) -> Unit) {
        context = activity.applicationContext
        ThreadHelper.runOnDefaultThread(
            InitializeAction(context, { ThreadHelper.runOnUiThread(ResultDispatcher(callback, it)) }, this, activity)
        )
    }

    @JvmStatic
    fun login(activity: Activity, provider: Provider, callback: AuthCallback) {
        ThreadHelper.runOnDefaultThread(ProviderLoginTask(activity, provider, callback))
    }

    /** Signs up with the provider and the terms the user agreed to; provider.map may hold birth, nation and email_verify_token. */
    @JvmStatic
    fun register(activity: Activity, provider: Provider, termsOfServiceDataList: List<TermsOfServiceData>, callback: AuthCallback) {
        ThreadHelper.runOnDefaultThread(ProviderLoginStarter(activity, provider, termsOfServiceDataList, callback))
    }

    @JvmStatic
    fun logout(context: Context) {
        deleteAccessToken(context)
    }

    @JvmStatic
    fun withdraw(context: Context, callback: WithdrawalCallback) {
        ThreadHelper.runOnDefaultThread(WithdrawalAction(context) { ThreadHelper.runOnUiThread(ResultDispatcher(callback, it)) })
    }

    /** Error 406710 means the game account is being withdrawn; userInfo withdraw_dt tells since when. */
    @JvmStatic
    fun checkGameWithdraw(context: Context, callback: (Result) -> Unit) {
        ThreadHelper.runOnDefaultThread(CheckGameWithdrawAction(context) { ThreadHelper.runOnUiThread(ResultDispatcher(callback, it)) })
    }

    @JvmStatic
    fun cancelGameWithdraw(context: Context, callback: WithdrawCallback) {
        ThreadHelper.runOnDefaultThread(CancelWithdrawTask(context) { ThreadHelper.runOnUiThread(ResultDispatcher(callback, it)) })
    }

    /** Wakes a dormant account with the member_no and access_token of a 44000 result. */
    @JvmStatic
    fun wakeup(context: Context, memberNo: Long, memberToken: String, callback: (Result) -> Unit) {
        ThreadHelper.runOnDefaultThread(WakeupAction(context, memberNo, memberToken) { ThreadHelper.runOnUiThread(ResultDispatcher(callback, it)) })
    }

    /** Cancels the unregistration of an account with the access_token of a 44001 result. */
    @JvmStatic
    fun cancelUnregister(context: Context, memberToken: String, callback: UnregisterCallback) {
        ThreadHelper.runOnDefaultThread(UnregisterCancelAction(context, memberToken) { ThreadHelper.runOnUiThread(ResultDispatcher(callback, it)) })
    }

    /** For error 49700: the key goes back as "Captcha-Token" in provider.map with the next login. */
    @JvmStatic
    fun fetchCaptcha(callback: CaptchaListener) {
        ThreadHelper.runOnDefaultThread(FetchCaptchaAction(callback))
    }

    @JvmStatic
    fun reloadCaptcha(callback: CaptchaListener) {
        ThreadHelper.runOnDefaultThread(CaptchaReloader(callback))
    }

    fun getZone(context: Context): String? = Utils.getStringFromMetaData(context, EnvironmentKey)

    fun getAuthConfigurationErrorResult(suggestion: String): Result =
        Result(Domain, 30001, "AuthConfigurationError", mapOf("suggestion" to suggestion))

    /**
     * The constant "maintenance" is a JSON object; with is_maintenance true the game is under
     * maintenance for every device but those on the server's white list.
     */
    fun checkMaintenance(context: Context, listener: (Boolean, String) -> Unit) {
        val config = Constants.get("maintenance", "{}")
        val isMaintenance = try {
            JSONObject(config).optBoolean("is_maintenance")
        } catch (e: JSONException) {
            false
        }
        if (!isMaintenance) {
            listener(false, config)
            return
        }
        MegaGateway.fetchWhiteListUser(
            Constants.get("mega_gateway_url", "https://api.gateway.example"),
            Constants.get("service_id", ""),
            Utils.getDeviceId(context),
            Gateway.makeHeaders(context)
        ) { isWhiteListUser -> listener(!isWhiteListUser, config) }
    }

    /** The constant "app_update" ({latest_version, required_version}) with this app's current_version. */
    fun getAppUpdate(): JSONObject {
        val appUpdate = try {
            JSONObject(Constants.get("app_update", "{}"))
        } catch (e: JSONException) {
            JSONObject()
        }
        return appUpdate.put("current_version", Utils.getAppVersion(context))
    }

    /** 1 when the app is older than required_version, 2 when older than latest_version, else 0. */
    fun getAppVersionStatus(appUpdate: JSONObject): Int {
        val current = appUpdate.optString("current_version")
        return when {
            compareVersions(current, appUpdate.optString("required_version")) < 0 -> 1
            compareVersions(current, appUpdate.optString("latest_version")) < 0 -> 2
            else -> 0
        }
    }

    private fun compareVersions(version: String, other: String): Int {
        val parts = version.split(".").map { it.toIntOrNull() ?: 0 }
        val otherParts = other.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(parts.size, otherParts.size)) {
            val difference = parts.getOrElse(i) { 0 } - otherParts.getOrElse(i) { 0 }
            if (difference != 0) return difference
        }
        return 0
    }

    /** When the network comes back, the token refresh timer starts over. */
    fun setNetworkObserver() {
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java) ?: return
        connectivityManager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                if (accessToken != null) runTokenRefreshTimer(context)
            }
        })
    }

    /** The heartbeat pauses while no activity of the app is started. */
    fun setLifecycleCallback(activity: Activity) {
        activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            private var started = 0
            override fun onActivityStarted(activity: Activity) {
                started++
                heartbeatFlag = false
            }

            override fun onActivityStopped(activity: Activity) {
                heartbeatFlag = --started == 0
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /** The constant "heartbeat_interval" gives the seconds between beats; 0 or less runs none. */
    fun runHeartbeatTimer(context: Context) {
        heartbeatJob?.cancel()
        val interval = Constants.get("heartbeat_interval", 300)
        if (interval > 0) heartbeatJob = scope.launch(block = TokenHeartbeatJob(interval, context))
    }

    /** A beat is a log event named type; a silent one leaves no trace. */
    fun sendHeartbeat(context: Context, type: String, silent: Boolean) {
        if (!silent) Logger.trace(LogLevel.INFO, "Auth.sendHeartbeat", logTagList(type))
        Log.add(context, LogEvent(type))
    }

    /**
     * The session is signed in again with the refresh token when the token expires; the new token
     * replaces the fields of the current one.
     */
    fun runTokenRefreshTimer(context: Context) {
        tokenRefreshJob?.cancel()
        val token = accessToken ?: return
        tokenRefreshJob = scope.launch {
            delay(token.expiresIn * 1000)
            val body = JSONObject()
            body.putIgnoreException("refresh_token", token.refreshToken)
            body.putIgnoreException("client_id", Constants.get("client_id", ""))
            body.putIgnoreException("service_id", Constants.get("service_id", ""))
            body.putIgnoreException("device_info", CommonLog.makeDeviceInfo())
            MegaGateway.refreshLogin(
                context,
                Constants.get("auth_sign_url", "https://s-api.example"),
                body,
                Localization.getLanguageString(context),
                LoginResultHandler(token, context) {}
            )
        }
    }

    /** Stores the token and saves it on every change; runTimer false leaves the refresh timer as it is. */
    fun setAccessToken(context: Context, token: AccessToken, runTimer: Boolean = true) {
        accessToken = token
        token.accessTokenChangedListener = AccessTokenSaver(context)
        AccessTokenSaver(context).invoke()
        if (runTimer) runTokenRefreshTimer(context)
    }

    fun deleteAccessToken(context: Context) {
        accessToken = null
        tokenRefreshJob?.cancel()
        AccessToken.deleteAtStorage(context)
        Log.setUserInfo(context, JSONObject())
        AuthObserver.callback()
    }

    fun setLogUserInfo(context: Context, token: AccessToken) {
        val userInfo = JSONObject()
        userInfo.putIgnoreException(Log.UserIdKey, token.user.memberNumber.toString())
        userInfo.putIgnoreException(Log.TokenKey, token.token)
        userInfo.putIgnoreException(Log.OauthTypeKey, token.user.loginProviderType)
        userInfo.putIgnoreException(Log.WorldKey, token.user.gameProfile.world)
        userInfo.putIgnoreException(Log.CharacterNumberKey, token.user.gameProfile.characterNumber)
        Log.setUserInfo(context, userInfo)
    }

    fun addLoginHistory(context: Context, token: AccessToken) {
        val history = LoginHistory(token.user.loginProviderType, token.user.memberNumber)
        AccessToken.saveLoginHistories(context, listOf(history) + AccessToken.getLoginHistories(context).filter { it != history })
    }

    fun deleteLoginHistoriesForWithdrawal(context: Context) {
        val memberNumber = accessToken?.user?.memberNumber ?: return
        AccessToken.deleteLoginHistories(context, AccessToken.getLoginHistories(context).filter { it.memberNumber == memberNumber })
    }

    /** POST {auth_sign_url}/sign/v2.0/game/signin with the provider's map. */
    fun login(context: Context, provider: Provider, map: Map<String, String>, callback: (Result, AccessToken?) -> Unit) {
        MegaGateway.login(context, Constants.get("auth_sign_url", "https://s-api.example"), makeSignBody(provider.providerType, provider.providerCode, map),
            Localization.getLanguageString(context), AccessTokenParser(callback))
    }

    /** POST {auth_sign_url}/sign/v2.0/game/user: a new game account for the provider, with the agreed terms. */
    fun doRegisterGUID(context: Context, provider: Provider, map: Map<String, *>, termsOfServiceDataList: List<TermsOfServiceData>, callback: (Result, AccessToken?) -> Unit) {
        TermsRegistrationAction(provider, termsOfServiceDataList, context, Constants.get("auth_sign_url", "https://s-api.example"),
            Localization.getLanguageString(context), callback).invoke(makeSignBody(provider.providerType, provider.providerCode, map))
    }

    /** POST {gateway_url}/mauth/v5/member: a new platform member (error 10124: it exists); no token comes back. */
    fun doRegisterMember(context: Context, providerType: Int, map: Map<String, *>, termsOfServiceDataList: List<TermsOfServiceData>,
                         birth: String, nation: String, emailVerifyToken: String, callback: (Result, AccessToken?) -> Unit) {
        val body = makeSignBody(providerType, null, map)
        body.putIgnoreException("birth", birth)
        body.putIgnoreException("nation", nation)
        body.putIgnoreException("email_verify_token", emailVerifyToken)
        body.putIgnoreException("terms_agree", JSONArray().put(makeStoveTermsOfServiceList(termsOfServiceDataList)))
        MegaGateway.gameMember(Constants.get("gateway_url", "https://api.gateway.example"),
            Gateway.makeHeaders(context, null, Localization.getLanguageString(context)), body) { callback(it, null) }
    }

    private fun makeSignBody(providerType: Int, providerCode: String?, map: Map<String, *>): JSONObject {
        val body = JSONObject()
        map.forEach { (key, value) -> body.putIgnoreException(key, value) }
        body.putIgnoreException("account_type", providerType)
        body.putIgnoreException("provider_cd", providerCode)
        body.putIgnoreException("client_id", Constants.get("client_id", ""))
        body.putIgnoreException("service_id", Constants.get("service_id", ""))
        body.putIgnoreException("device_info", CommonLog.makeDeviceInfo())
        return body
    }

    /** {service_id: service_id constant, terms: [{terms_no, agree_yn}]} for the game's own terms. */
    fun makeGameTermsOfServiceList(termsOfServiceDataList: List<TermsOfServiceData>): JSONObject =
        makeTermsOfServiceList(Constants.get("service_id", ""), termsOfServiceDataList.filter { it.serviceId != TermsOfService.stoveServiceId() })

    /** The same for the platform's terms. */
    fun makeStoveTermsOfServiceList(termsOfServiceDataList: List<TermsOfServiceData>): JSONObject =
        makeTermsOfServiceList(TermsOfService.stoveServiceId(), termsOfServiceDataList.filter { it.serviceId == TermsOfService.stoveServiceId() })

    private fun makeTermsOfServiceList(serviceId: String, termsOfServiceDataList: List<TermsOfServiceData>): JSONObject {
        val terms = JSONArray()
        termsOfServiceDataList.forEach {
            terms.put(JSONObject().put("terms_no", it.sequence).put("agree_yn", if (it.isAgreed) "Y" else "N"))
        }
        return JSONObject().put("service_id", serviceId).put("terms", terms)
    }
}
