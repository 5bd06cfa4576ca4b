/*
 * Logs in through an external companion app that is reached by a custom URL scheme. If `login`
 * already holds a cached map it answers at once. Otherwise it stores its listeners in
 * companion-level fields, checks that the app can be launched, and asks the gateway for a
 * temporary code, whose response goes to TempCodeLaunchHandler. When the app returns,
 * `stoveAppResult` turns the Intent extras into a Result and a map, stores the map in the provider
 * through mapListener, and passes the result to the login listener on the UI thread. Each listener
 * is cleared before it runs, so a registered login gets at most one result.
 */
package com.fenvozo.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.localization.Localization
import com.fenvozo.base.result.Result
import com.fenvozo.base.util.Utils
import org.json.JSONObject

open class StoveAppProvider : Provider {

    companion object {

        const val StoveAppLoginRequestCode = 8001

        const val StoveAppScheme = "mapp://slogin.example?authorization="

        /**
         * Companion fields are shared by every instance, so a later login call replaces the
         * listeners of an earlier one that is still pending.
         */
        private var mapListener: ((Map<String, String>) -> Unit)? = null

        private var loginListener: ((Result, Map<String, String>) -> Unit)? = null

        /**
         * Builds a VIEW intent for the bare scheme URL and reports whether any activity can handle
         * it.
         */
        @JvmStatic
        fun isInstalled(context: Context): Boolean {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(StoveAppScheme))
            return Utils.canStartActivity(context, intent)
        }

        private fun stoveAppResultInternal(
            context: Context,
            data: Intent?,
            listener: (Result, Map<String, String>) -> Unit
        ) {
            // A missing Intent or extra becomes -1, which counts as a cancellation just like 1001,
            // and the map is empty.
            val returnCode = data?.getIntExtra("return_code", -1) ?: -1
            if (returnCode == -1 || returnCode == 1001) {
                listener(Result.canceledResult, mapOf())
                return
            }
            // Code 0 means success, and the map carries the authcode, which is "" if the extra is
            // absent.
            if (returnCode == 0) {
                val authCode = data?.getStringExtra("authcode") ?: ""
                val validAuthCodeMap = mutableMapOf<String, String>()
                validAuthCodeMap["authcode"] = authCode
                listener(Result.successResult, validAuthCodeMap)
            } else {
                // Any other code becomes a Result in the "com.fenvozo.server" domain, carrying that
                // code and the app's return_message.
                val returnMessage = data?.getStringExtra("return_message") ?: ""
                listener(Result("com.fenvozo.server", returnCode, returnMessage), mapOf())
            }
        }

        /**
         * Sends the authcode with device and game details to the gateway's validation call and
         * forwards its result and validated code unchanged.
         */
        private fun fetchAuthCode(
            context: Context,
            authCode: String,
            listener: (Result, String?) -> Unit
        ) {
            val gatewayUrl = Constants.get("gateway_url", "https://api.gateway.example")
            val gameId = Constants.get("market_game_id", "")
            val languageString = Localization.getLanguageString(context)
            val headers = Gateway.makeHeaders(context, null, languageString)
            val body = JSONObject()
            body.putIgnoreException("device_id", Utils.getDeviceId(context))
            body.putIgnoreException("authcode", authCode)
            body.putIgnoreException("market_game_id", gameId)
            body.putIgnoreException("game_version", Utils.getAppVersion(context))
            Gateway.validAuthCode(gatewayUrl, headers, body) { result, validAuthCode ->
                listener(result, validAuthCode)
            }
        }

        /**
         * mapListener runs before loginListener, so the provider's map is cached before the login
         * caller hears the result.
         */
        internal fun stoveAppResult(context: Context, data: Intent?) {
            stoveAppResultInternal(context, data) { result, map ->
                mapListener?.let {
                    mapListener = null
                    it(map)
                }
                loginListener?.let {
                    loginListener = null
                    // The login listener is posted to the UI thread, while the map is stored on
                    // the calling thread.
                    ThreadHelper.runOnUiThread(ResultMapAction(it, result, map))
                }
            }
        }

    }

    /** Hands the result of the app login to the login listener. */
    class AuthResultCallback(private val listener: (Result, Map<String, String>) -> Unit) : (Result, Map<String, String>) -> Unit {
        override fun invoke(result: Result, map: Map<String, String>) = listener(result, map)
    }

    override val providerType: Int
        get() {
            return 100
        }

    override val providerCode: String
        get() = "SA"

    /**
     * An empty map means no completed login, and a non-empty one makes later login calls return it
     * without contacting the app or gateway.
     */
    override var map: Map<String, String> = mapOf()

    override fun login(activity: Activity, listener: (Result, Map<String, String>) -> Unit) {
        if (map.isNotEmpty()) {
            listener(Result.successResult, map)
            return
        }
        loginListener = listener
        mapListener = {
            map = it
        }
        val taskListener = AuthResultCallback(listener)
        val applicationContext = activity.applicationContext
        // If the app cannot be launched, the caller gets a cancellation and no gateway request is
        // made.
        if (!isInstalled(applicationContext)) {
            taskListener(Result.canceledResult, mapOf())
            return
        }
        val tempCodeCallback = TempCodeLaunchHandler(applicationContext, activity, taskListener)
        val gatewayUrl = Constants.get("gateway_url", "https://api.gateway.example")
        val gameId = Constants.get("market_game_id", "")
        val languageString = Localization.getLanguageString(applicationContext)
        val headers = Gateway.makeHeaders(applicationContext, null, languageString)
        val body = JSONObject()
        body.putIgnoreException("device_id", Utils.getDeviceId(applicationContext))
        body.putIgnoreException("market_game_id", gameId)
        body.putIgnoreException("game_version", Utils.getAppVersion(applicationContext))
        // Unlike the request in fetchAuthCode, this body carries key_hash and no authcode.
        body.putIgnoreException("key_hash", Constants.get("key_hash", ""))
        Gateway.tempCode(gatewayUrl, headers, body, ResultStringAction(tempCodeCallback))
    }

}
