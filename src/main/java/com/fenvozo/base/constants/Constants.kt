/*
 * The SDK's settings, fetched from the platform server by init and kept in memory and in the
 * preferences "com.fenvozo.base.constants" under "constants". init asks
 * GET <base url>/constants?zone=&app=&configuration= and takes the reply, a flat JSON object, as
 * the new constants. The base URL is the meta-data com.fenvozo.base.platform_url when the app sets
 * it, else the URL of the build configuration.
 */
package com.fenvozo.base.constants

import android.content.Context
import android.net.Uri
import com.fenvozo.base.log.Logger
import com.fenvozo.base.network.HttpMethod
import com.fenvozo.base.network.Network
import com.fenvozo.base.network.Request
import com.fenvozo.base.result.Result
import com.fenvozo.base.sharedPrefrences.get
import com.fenvozo.base.sharedPrefrences.put
import com.fenvozo.base.util.Utils
import org.json.JSONException
import org.json.JSONObject

object Constants {
    private const val PreferencesName = "com.fenvozo.base.constants"
    private const val PreferencesKey = "constants"
    private const val PlatformUrlKey = "com.fenvozo.base.platform_url"

    @Volatile
    private var buildConfiguration = BuildConfiguration.Live

    @Volatile
    private var constants = JSONObject()

    var enableGUID = false

    fun setBuildConfiguration(buildConfiguration: BuildConfiguration) {
        this.buildConfiguration = buildConfiguration
    }

    /**
     * Stored constants serve get() until the fetch ends. A fetch that fails leaves the constants as
     * they are and reports the network or server result.
     */
    fun init(context: Context, applicationName: String, zone: String, callback: (Result) -> Unit) {
        val preferences = context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE)
        if (constants.length() == 0) {
            preferences.get(context, PreferencesKey, null)?.let {
                try {
                    constants = JSONObject(it)
                } catch (e: JSONException) {
                    // A broken copy is replaced by the fetch below
                }
            }
        }

        val baseUrl = Utils.getStringFromMetaData(context, PlatformUrlKey) ?: buildConfiguration.url
        val url = "${baseUrl.trimEnd('/')}/constants?zone=${Uri.encode(zone)}" +
            "&app=${Uri.encode(applicationName)}&configuration=${buildConfiguration.name.lowercase()}"
        val request = Request(url, HttpMethod.GET).setModule("Base").setVersion("2.8.3")
        Network.performRequest(request) { result, response ->
            if (!result.isSuccessful) {
                callback(result)
                return@performRequest
            }
            try {
                val text = response!!.body.toString(Charsets.UTF_8)
                constants = JSONObject(text)
                preferences.put(context, PreferencesKey, text)
                Logger.initialize(context)
                callback(Result.successResult)
            } catch (e: JSONException) {
                callback(Result.makeServerErrorResult(-1, e.toString()))
            }
        }
    }

    operator fun get(key: String, default: String): String = constants.optString(key, default)

    fun get(key: String, default: Int): Int = constants.optInt(key, default)

    fun get(key: String, default: Boolean): Boolean = constants.optBoolean(key, default)
}
