/*
 * Starts Line login and hands its outcome back to the caller through listeners held in the
 * companion object. login returns the cached map at once when a previous login succeeded. It
 * reports a configuration error when the manifest has no channel id. Otherwise it stores the
 * listeners and starts LineLoginActivity, whose actions later call loginResult.
 */
package com.fenvozo.auth.line

import android.app.Activity
import android.content.Intent
import com.fenvozo.auth.Provider
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.result.Result
import com.fenvozo.base.util.Utils

class LineProvider : Provider {
    companion object {
        const val Domain = "com.fenvozo.auth.line"
        const val RequestCodeSignIn = 3070
        const val LineConfigError = 30701
        const val LineServerError = 30702

        const val ChannelIdKey = "com.fenvozo.auth.line.channel_id"

        /**
         * Only one login can be pending: each login call replaces both listeners, and loginResult
         * clears them before use.
         */
        private var loginListener: ((Result, Map<String, String>) -> Unit)? = null
        private var mapListener: ((Map<String, String>) -> Unit)? = null

        /**
         * The map listener runs first on the calling thread, so provider.map is updated before the
         * caller's listener is posted to the UI thread.
         */
        internal fun loginResult(result: Result, map: Map<String, String>) {
            mapListener?.let {
                mapListener = null
                it(map)
            }

            loginListener?.let {
                loginListener = null
                ThreadHelper.runOnUiThread(LoginResultNotifier(it, result, map))
            }
        }

        private val configErrorResult = lazy(LineConfigErrorFactory)

        internal val lineConfigErrorResult: Result
            get() = configErrorResult.value

        internal fun makeServerErrorResult(errorDesc: String): Result {
            return Result(Domain, LineServerError, "LineServerError", mapOf("errorDesc" to errorDesc))
        }
    }

    override val providerCode: String
        get() = "LINE"

    override val providerType: Int
        get() = 13

    override var map: Map<String, String> = mapOf()

    var scopes: List<String> = listOf(
        "openid"
    )

    override fun login(activity: Activity, listener: (Result, Map<String, String>) -> Unit) {
        // A non-empty map from a prior success short-circuits login.
        if (map.isNotEmpty()) {
            ThreadHelper.runOnUiThread(LineSuccessNotifier(listener, this))
            return
        }

        val channelId = Utils.getStringFromMetaData(activity.applicationContext, ChannelIdKey)
        if (channelId.isNullOrEmpty()) {
            ThreadHelper.runOnUiThread(LineConfigErrorNotifier(listener))
            return
        }

        Companion.loginListener = listener
        mapListener = { map: Map<String, String> ->
            this.map = map
        }

        val intent = Intent(activity.applicationContext, LineLoginActivity::class.java)
        intent.putExtra("channelId", channelId)
        intent.putExtra("scopes", scopes.toTypedArray())
        activity.startActivity(intent)
    }
}
