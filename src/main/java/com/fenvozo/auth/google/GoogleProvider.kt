/*
 * Signs in with Google through a web page. login either answers at once from a map kept by an
 * earlier sign-in, or reports the config error when the manifest meta-data lacks a client id or
 * callback URL. Otherwise it saves its listeners in the companion and starts
 * GoogleWebSignInActivity, whose actions end in loginResult. The listeners are single static
 * fields, so a newer login replaces an older one's listeners.
 */
package com.fenvozo.auth.google

import android.app.Activity
import android.content.Intent
import com.fenvozo.auth.Provider
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.result.Result
import com.fenvozo.base.util.Utils

/**
 * Google sign-in on the web: GoogleWebSignInActivity shows Google's sign-in page and reports the
 * authorization code sent to the callback URL; the map carries it (code, redirect_uri) to sign-in.
 */
class GoogleProvider : Provider {
    companion object {
        const val Domain = "com.fenvozo.auth.google"
        const val GoogleConfigError = 30301
        const val GoogleServerError = 30302

        const val ClientIdKey = "com.fenvozo.auth.google.client_id"
        const val CallbackUrlKey = "com.fenvozo.auth.google.callback_url"

        private var loginListener: ((Result, Map<String, String>) -> Unit)? = null
        private var mapListener: ((Map<String, String>) -> Unit)? = null

        /**
         * Each listener is cleared before it runs, so a repeated call does nothing. The map is
         * stored synchronously, before the result is posted to the UI thread, so the empty map a
         * cancel passes makes the next login open the page again.
         */
        internal fun loginResult(result: Result, map: Map<String, String>) {
            mapListener?.let {
                mapListener = null
                it(map)
            }

            loginListener?.let {
                loginListener = null
                ThreadHelper.runOnUiThread { it(result, map) }
            }
        }

        internal val googleConfigErrorResult = Result(Domain, GoogleConfigError, "GoogleConfigError",
            mapOf("suggestion" to "set '$ClientIdKey', '$CallbackUrlKey' to meta-data in AndroidManifest.xml"))

        internal fun makeServerErrorResult(errorDesc: String): Result {
            return Result(Domain, GoogleServerError, "GoogleServerError", mapOf("errorDesc" to errorDesc))
        }
    }

    override val providerCode: String
        get() = "GG"

    override val providerType: Int
        get() = 2

    override var map: Map<String, String> = mapOf()

    override fun login(activity: Activity, listener: (Result, Map<String, String>) -> Unit) {
        // A non-empty map skips the page, and the listener still runs on the UI thread.
        if (map.isNotEmpty()) {
            ThreadHelper.runOnUiThread { listener(Result.successResult, map) }
            return
        }

        val clientId = Utils.getStringFromMetaData(activity.applicationContext, ClientIdKey)
        val callbackUrl = Utils.getStringFromMetaData(activity.applicationContext, CallbackUrlKey)
        if (clientId.isNullOrEmpty() || callbackUrl.isNullOrEmpty()) {
            ThreadHelper.runOnUiThread { listener(googleConfigErrorResult, mapOf()) }
            return
        }

        loginListener = listener
        mapListener = { map: Map<String, String> ->
            this.map = map
        }

        val intent = Intent(activity.applicationContext, GoogleWebSignInActivity::class.java)
        intent.putExtra("clientId", clientId)
        intent.putExtra("callbackUrl", callbackUrl)
        activity.startActivity(intent)
    }
}
