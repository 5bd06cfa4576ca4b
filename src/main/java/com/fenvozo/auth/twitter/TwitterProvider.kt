/*
 * Runs a three-step OAuth 1.0 login. login reads the client id, client secret and scheme from
 * manifest meta-data and fetches a request token. It then parks the caller's listener in companion
 * state and opens either CustomTabActivity or TwitterLoginActivity with that token. When the
 * browser flow reports back through loginResult, the verifier is exchanged for an access token,
 * and callback clears and fires the parked listeners. Credentials and listeners live in the
 * companion, so login must run before loginResult, and a second login overwrites the first one's
 * listener.
 */
package com.fenvozo.auth.twitter

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.fenvozo.auth.Provider
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.LogTag
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result
import com.fenvozo.base.util.Utils
import java.util.Locale

/**
 * Twitter Provider.
 *
 */
class TwitterProvider : Provider {
    override val providerCode = "TW"
    override val providerType = 3

    /**
     * Cached login data, written only by the pendingMapListener that login installs. Once it is
     * non-empty, login returns it without network calls. Failed logins reach callback with an
     * empty map, so the cache stays empty and the next login retries.
     */
    override var map: Map<String, String> = emptyMap()

    companion object {
        internal val TAG: String = "TwitterProvider"

        internal const val Domain = "com.fenvozo.auth.twitter"
        internal const val TwitterConfigError = 30601
        // Built once on first use; its suggestion names the three meta-data keys that login
        // requires to be non-empty.
        private val twitterConfigErrorResult by lazy {
            Result(Domain, TwitterConfigError, "TwitterConfigError", mapOf("suggestion" to "set '$ClientIdKey', '$ClientSecretKey', '$SchemeKey' to meta-data in AndroidManifest.xml"))
        }

        internal const val ClientIdKey = "com.fenvozo.auth.twitter.client_id"
        internal const val ClientSecretKey = "com.fenvozo.auth.twitter.client_secret"
        internal const val SchemeKey = "com.fenvozo.auth.twitter.scheme"
        // A getter rather than a stored value, so Constants is consulted on every URL build,
        // falling back to the public API host.
        internal val TwitterServerUrl get() = Constants.get("twitter_url", "https://api.twitter.com")

        // Empty until login fills them; loginResult reads them later to sign the access-token
        // request and to build the result map.
        private var clientId = ""
        private var clientSecret = ""
        private var scheme = ""
        private var callbackUrl = ""

        // Each holds at most one pending listener, set only after a request token succeeds.
        private var pendingLoginListener: ((Result, Map<String, String>) -> Unit)? = null
        private var pendingMapListener: ((mapToLogin: Map<String, String>) -> Unit)? = null
        private var loginEnvironment : String? = null
            set(value) {
                field = value
            }

        // Each listener is nulled before it runs, so a repeated callback fires nothing twice. The
        // map listener runs first and synchronously, so the cache is filled before the login
        // listener, which is posted to the UI thread.
        fun callback(result: Result, map: Map<String, String>) {
            pendingMapListener?.let {
                pendingMapListener = null
                it.invoke(map)
            }

            pendingLoginListener?.let {
                pendingLoginListener = null

                ThreadHelper.runOnUiThread {
                    // For example, after the Custom Tabs path the caller receives the map plus
                    // "loginEnvironment" -> "CustomTabs"; if no environment was set, the map
                    // passes unchanged.
                    loginEnvironment?.let { loginEnvironment ->
                        it.invoke(result, map + mapOf("loginEnvironment" to loginEnvironment))
                    } ?: run {
                        it.invoke(result, map)
                    }
                }
            }
        }

        private val CHROME_PACKAGES = arrayOf("com.android.chrome", "com.chrome.beta", "com.chrome.dev")

        /**
         * Returns the package name of the browser it should use for the Custom Tab.
         * It examines the services that support Custom Tabs on the device in order
         * to discover which browser may be used.
         */
        @Suppress("DEPRECATION")
        internal fun getCustomTabsPackage(context: Context): String? {
            val pm = context.packageManager

            // Intent handled by services that support Custom Tabs.
            val browserIntent = Intent("android.support.customtabs.action.CustomTabsService")

            // Get all services that support Custom Tabs.
            val resolvedActivityList = pm.queryIntentServices(browserIntent, 0)
            Logger.trace(null, "$TAG.getCustomTabsPackage", null, mapOf("resolve_info_list" to resolvedActivityList))

            // If only one service supports Custom Tabs, use it unless it is Firefox.
            if (resolvedActivityList.size == 1) {
                Logger.trace(null, "$TAG.getCustomTabsPackage", null, mapOf("package_name" to resolvedActivityList.first().serviceInfo.packageName))

                // A lone Firefox service, matched by package or process name, yields null, so
                // login falls back to TwitterLoginActivity.
                return if (resolvedActivityList.first().serviceInfo.packageName.contains("firefox") || resolvedActivityList.first().serviceInfo.processName.contains("firefox")) {
                    null
                } else {
                    resolvedActivityList.first().serviceInfo.packageName
                }
            }

            // Otherwise pick the first Chrome package that supports Custom Tabs.
            val packagesSupportingCustomTabs = CHROME_PACKAGES.toHashSet()
            // With zero or several services, this returns the first resolved service whose package
            // is one of the three Chrome channels, skipping entries without serviceInfo.
            for (info in resolvedActivityList) {
                if (info.serviceInfo != null && packagesSupportingCustomTabs.contains(info.serviceInfo.packageName)) {
                    return info.serviceInfo.packageName
                }
            }

            // No supported browser has been found.
            return null
        }

        // Called when the browser flow ends; a failed result short-circuits to callback with an
        // empty map.
        internal fun loginResult(result: Result, map: Map<String, String>) {
            if (!result.isSuccessful) {
                return callback(result, emptyMap())
            }

            // Missing values become empty strings and are still signed and sent.
            val oauthToken = map["oauth_token"] ?: ""
            val oauthVerifier = map["oauth_verifier"] ?: ""

            // A new signer is used here, signed with the request token returned by the redirect
            // and the callbackUrl stored by login.
            val authorizationHeader = TwitterAuthorization().getAuthorizationHeader(
                    "$TwitterServerUrl/oauth/access_token", callbackUrl, clientId, clientSecret, oauthToken
            )

            // Exchange the verifier for an access token and secret.
            TwitterNetwork.accessToken(
                    "$TwitterServerUrl/oauth/access_token",
                    authorizationHeader,
                    oauthVerifier
            ) { accessTokenResult, accessTokenMap ->
                Logger.trace(null, "$TAG.loginResult", null, mapOf("result" to accessTokenResult.toJSONObject(), "login_result_map" to accessTokenMap))
                if (!accessTokenResult.isSuccessful) {
                    callback(accessTokenResult, emptyMap())
                    return@accessToken
                }

                // The same user id fills both "user_id" and "password"; absent fields in the
                // access-token reply become empty strings.
                val userID = accessTokenMap["user_id"] ?: ""

                val dataMap = mapOf("user_id" to userID,
                                    "password" to userID,
                                    "oauth_token" to (accessTokenMap["oauth_token"] ?: ""),
                                    "oauth_token_secret" to (accessTokenMap["oauth_token_secret"] ?: ""),
                                    "oauth_consumer_key" to clientId,
                                    "oauth_consumer_secret" to clientSecret)

                return@accessToken callback(result, dataMap)
            }
        }
    }

    /**
     * Signer for the request-token step only; loginResult creates its own.
     */
    val authorization = TwitterAuthorization()

    /**
     * Performs login to twitter.
     *
     * @param activity Activity object.
     */
    override fun login(activity: Activity, listener: (result: Result, outToken: Map<String, String>) -> Unit) {
        // Cached data from an earlier successful login is returned as a success without re-reading
        // configuration.
        if (map.isNotEmpty()) {
            listener.invoke(com.fenvozo.base.result.Result.successResult, map)
            return
        }

        activity.applicationContext.let { context ->
            clientId = Utils.getStringFromMetaData(context, ClientIdKey) ?: ""
            clientSecret = Utils.getStringFromMetaData(context, ClientSecretKey) ?: ""
            // Lowercased with Locale.US so the case mapping does not depend on the device locale.
            scheme = Utils.getStringFromMetaData(context, SchemeKey)?.lowercase(Locale.US) ?: ""
            Logger.trace(LogLevel.INFO, "$TAG.login", logTagList(LogTag.CALL), mapOf("client_id" to clientId, "client_secret" to clientSecret, "scheme" to scheme))

            // If any of the three values is missing, login reports the config error and makes no
            // request.
            if (clientId.isEmpty() || clientSecret.isEmpty() || scheme.isEmpty()) {
                return listener.invoke(twitterConfigErrorResult, emptyMap())
            }

            callbackUrl = scheme + "://"
            val authorizationHeader = authorization.getAuthorizationHeader(
                    "$TwitterServerUrl/oauth/request_token", callbackUrl, clientId, clientSecret
            )

            TwitterNetwork.requestToken(
                "$TwitterServerUrl/oauth/request_token",
                authorizationHeader) { result, oAuthToken ->
                Logger.trace(LogLevel.INFO, "$TAG.login", logTagList(LogTag.CALLBACK), mapOf("result" to result.toJSONObject(), "o_auth_token" to oAuthToken))
                if (!result.isSuccessful) {
                    return@requestToken listener.invoke(result, emptyMap())
                }

                // These are stored only on success, so request-token failures go straight to the
                // caller and leave no stale pending listener.
                pendingLoginListener = listener
                pendingMapListener = { loginResultMap ->
                    map = loginResultMap
                }

                // If the Custom Tab activity cannot be started, control falls through to the
                // browser path, and loginEnvironment is overwritten to "DefaultBrowser".
                if (getCustomTabsPackage(context) != null) {
                    val intent = Intent(activity.applicationContext, CustomTabActivity::class.java)
                    intent.putExtra("oauth_token", oAuthToken)
                    loginEnvironment = "CustomTabs"

                    if (Utils.startActivityIfPossible(activity, intent)) return@requestToken
                }

                // Unlike the Custom Tab intent, this one also carries the callback URL.
                val intent = Intent(activity.applicationContext, TwitterLoginActivity::class.java)
                intent.putExtra("oauth_token", oAuthToken)
                intent.putExtra("oauth_callback", callbackUrl)
                loginEnvironment = "DefaultBrowser"
                activity.startActivity(intent)
            }
        }
    }
}
