/*
 * Signs a user in through the Naver login SDK and reports a Result plus a credential map to the
 * caller's listener. login reads client settings from manifest meta-data. Then, on the UI thread,
 * it initializes the SDK, clears any old session and authenticates with a LoginCallback. That
 * callback hands off to ProfileFetcher and ProfileCallback until map holds the user's id and
 * token. The companion supplies the domain, error codes and meta-data keys shared by the package.
 */
package com.fenvozo.auth.naver

import android.app.Activity
import android.content.Context
import com.navercorp.nid.NaverIdLoginSDK
import com.fenvozo.auth.Provider
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.result.Result
import com.fenvozo.base.util.Utils

class NaverProvider : Provider {

    // member variables
    override var map = mapOf<String, String>()

    override val providerType: Int
        get() = 6

    override val providerCode: String
        get() = "NAVER"

    override fun login(activity: Activity, listener: (Result, Map<String, String>) -> Unit) {
        if (map.isNotEmpty()) {
            listener.invoke(Result.successResult, map)
            return
        }

        val context: Context = activity.applicationContext
        val clientIdString = Utils.getStringFromMetaData(context, ClientIdKey)
        val clientSecretString = Utils.getStringFromMetaData(context, ClientSecretKey)
        val clientNameString = Utils.getStringFromMetaData(context, ClientNameKey)
        // If any of the three meta-data values is missing or empty, login reports the config error
        // with an empty map and never touches the SDK.
        if (clientIdString.isNullOrEmpty() || clientSecretString.isNullOrEmpty() || clientNameString.isNullOrEmpty()) {
            listener.invoke(getNaverConfigErrorResult(), mapOf())
        }
        else {
            ThreadHelper.runOnUiThread(
                fun() {
                    NaverIdLoginSDK.initialize(
                        activity, clientIdString!!, clientSecretString!!, clientNameString!!
                    )
                    // Clears any session the SDK kept before authenticate runs.
                    NaverIdLoginSDK.logout()
                    NaverIdLoginSDK.authenticate(
                        activity, LoginCallback(
                            this,
                            listener
                        )
                    )
                }
            )
        }
    }

    //- constants
    companion object {

        // constants
        const val Domain = "com.fenvozo.auth.naver"

        const val NaverConfigError = 30501
        private fun getNaverConfigErrorResult(): Result {
            return configErrorLazy.value
        }
        /**
         * Built once, on first use, by ConfigErrorFactory, so every config failure returns the
         * same Result instance.
         */
        val configErrorLazy: Lazy<Result> =
            lazy(ConfigErrorFactory())

        const val NaverServerError = 30502
        fun makeServerErrorResult(errorCode: String, errorDesc: String): Result {
            return Result(
                Domain,
                NaverServerError,
                "NaverServerError",
                mapOf("errorCode" to errorCode, "errorDesc" to errorDesc)
            )
        }

        // parse AndroidManifest.xml
        const val ClientIdKey = "${Domain}.client_id"
        const val ClientSecretKey = "${Domain}.client_secret"
        const val ClientNameKey = "${Domain}.client_name"
    }
}
