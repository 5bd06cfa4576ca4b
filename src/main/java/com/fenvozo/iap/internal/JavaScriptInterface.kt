/*
 * Bridges calls from a WebView page into the app. Script calls invoke with an action name, an
 * optional argument string and a callback id, and each known action is handled on the UI thread.
 * Purchase, product, logging, support and close actions go to listener with the raw arguments.
 * Version, key-value, device and SDK-value lookups are answered here and handed to listener as a
 * ready javascript: URL built by makeJavascriptCallback. Any action not listed in the companion is
 * logged and then ignored.
 */
package com.fenvozo.iap.internal

import android.content.Context
import android.webkit.JavascriptInterface

import com.fenvozo.auth.Auth
import com.fenvozo.auth.SdkInfo
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogTag
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.util.Utils
import com.fenvozo.log.CommonLog

import org.json.JSONException
import org.json.JSONObject

class JavaScriptInterface(private val context: Context, val listener: (String, String?, String?) -> Unit) {

    /**
     * The trace is written on the calling thread before the work moves to the UI thread, so every
     * call is logged, including actions that match no branch.
     */
    @JavascriptInterface
    operator fun invoke(action: String, args: String?, callbackId: String?) {
        Logger.trace(
                null, "IAP.JavaScriptInterface.$action",
                tags = logTagList(LogTag.WEBVIEW),
                params = mapOf("action" to action, "parameter" to args, "callback_id" to callbackId)
        )
        ThreadHelper.runOnUiThread {
            when (action) {
                AddLogEvent -> listener(action, args, callbackId)
                GetProducts -> listener(action, args, callbackId)
                GetVoidedPurchases -> listener(action, args, callbackId)
                StartPurchase -> listener(action, args, callbackId)
                CloseWebView -> listener(action, args, callbackId)
                // From here on, locally answered actions pass the full callback URL as listener's
                // second argument instead of args, so what that argument holds depends on action.
                GetVersion -> {
                    listener(action, makeJavascriptCallback(callbackId, getVersion().toString(), null), callbackId)
                }
                GetValue -> {
                    listener(action, makeJavascriptCallback(callbackId, getValueInternal(args).toString(), null), callbackId)
                }
                CustomerSupport -> listener(action, args, callbackId)
                GetDeviceInfo -> listener(action, makeJavascriptCallback(callbackId, getDeviceInfo().toString(), null), callbackId)
                GetAllStoveValue -> {
                    val obj = getAllStoveValueInternal(context)
                    listener(action, makeJavascriptCallback(callbackId, obj?.toString(), null), callbackId)
                }

                GetStoveValue -> {
                    val obj = getStoveValueInternal(context, args)
                    listener(action, makeJavascriptCallback(callbackId, obj?.toString(), null), callbackId)
                }
            }
        }
    }

    private fun getAllStoveValueInternal(context: Context): JSONObject? {
        return SdkInfo.getAllValue(context)
    }

    /**
     * Returns market_game_id alongside a nested device_info object holding device_id, the fixed
     * os_name "android", adid and runningPlatformType.
     */
    private fun getDeviceInfo(): JSONObject {
        val ret = JSONObject()
        ret.putIgnoreException("market_game_id", Constants["market_game_id", ""])
        ret.putIgnoreException("device_info", JSONObject().apply {
            putIgnoreException("device_id", Utils.getDeviceId(this@JavaScriptInterface.context))
            putIgnoreException("os_name", "android")
            putIgnoreException("adid", CommonLog.makeDeviceInfo().optString("adid"))
            putIgnoreException("runningPlatformType", Utils.getRunningPlatformType(this@JavaScriptInterface.context))
        })
        return ret
    }

    private fun getStoveValueInternal(context: Context, key: String?): JSONObject? {
        return SdkInfo.getValue(context, key)
    }

    /**
     * Expects args as JSON with a required "key" and an optional "default". The key is looked up
     * in the signed-in user's game profile properties, falling back to default. For example,
     * {"key":"lv","default":1} with no lv property gives return_code 0 and value 1; without
     * default it gives 39403. Null args become {}, so getString throws and the result is 39002, as
     * it is for unparsable args.
     */
    private fun getValueInternal(data: String?): JSONObject {
        val ret = JSONObject()
        try {
            val paramData = JSONObject(data ?: "{}")
            val key = paramData.getString("key")
            val properties = Auth.accessToken?.user?.gameProfile?.properties ?: JSONObject()
            val value = if (!properties.has(key)) {
                paramData.opt("default")
            } else {
                properties.get(key)
            }
            if (value == null) {
                ret.put("return_code", 39403)
                ret.put("return_message", "Not Exist Key")
            } else {
                ret.put("return_code", 0)
                ret.put("return_message", "Success")
                ret.put("key", key)
                ret.put("value", value)
            }
        } catch (e: JSONException) {
            ret.put("return_code", 39002)
            ret.put("return_message", "Invalid Params")
        }
        return ret
    }

    private fun getVersion(): JSONObject {
        val ret = JSONObject()
        ret.putIgnoreException("SDK-Version", "2.8.1")
        return ret
    }

    /**
     * Each action constant must equal the exact string page script passes as action, because
     * invoke matches on it directly.
     */
    companion object {
        const val InterfaceName = "_StoveJSBridge"
        const val AddLogEvent = "addLogEvent"
        const val GetProducts = "getProducts"
        const val GetVoidedPurchases = "getVoidedPurchases"
        const val StartPurchase = "startPurchase"
        const val CloseWebView = "closeWebview"
        const val GetVersion = "getVersion"
        const val GetValue = "getValue"
        const val CustomerSupport = "customerSupport"
        const val GetDeviceInfo = "getDeviceInfo"
        const val GetAllStoveValue = "getAllStoveValue"
        const val GetStoveValue = "getStoveValue"

        /**
         * Builds the URL the WebView runs to answer a request. Callback id and result are
         * JSON-quoted, while error is inserted as raw script text. For callbackId "7", result
         * {"a":1} and error null, the output is javascript:StoveJSBridge.callback("7", null,
         * "{\"a\":1}"). A null callbackId becomes the quoted string "null".
         */
        fun makeJavascriptCallback(callbackId: String?, result: String?, error: String?): String {
            var ret = "javascript:StoveJSBridge.callback(" + JSONObject.quote(callbackId.toString()) + ", "

            // error
            ret += error

            // data
            ret += ", " + JSONObject.quote(result)

            // close
            ret += ")"

            return ret
        }
    }
}
