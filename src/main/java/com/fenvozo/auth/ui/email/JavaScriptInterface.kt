/*
 * Bridges calls from a web page into native code. invoke receives an action name, a raw parameter
 * string and a callback id, and logs them. It then moves dispatch to the UI thread, where it
 * either forwards the parameter to the listener unchanged or builds a JSON answer and forwards a
 * javascript: callback string instead. The companion builds those callback strings, escaping
 * characters outside a small whitelist before placing them inside single-quoted JS literals. It
 * also answers getValue lookups from the signed-in user's game profile properties. The only state
 * kept between calls is the activity and listener given at construction.
 */
package com.fenvozo.auth.ui.email

import android.app.Activity
import android.os.Build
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

/**
 * The listener receives every recognised action. Its second argument is either the page's raw
 * parameter or a ready javascript: callback string, depending on the action.
 */
class JavaScriptInterface(
    private val activity: Activity,
    val listener: (action: String, parameter: String?) -> Unit
) {

    companion object {

        const val INTERFACE_NAME = "_StoveJSBridge"

        const val RECEIVED_DATA: String = "receivedData"
        const val PARAMS_VALUE_SUCCESS = "success"
        const val PARAMS_KEY_TRANSFER_X_ACCOUNT = "transferXAccount"

        const val ACTION_CLOSE_WEB_VIEW = "closeWebview"
        const val ACTION_CLOSE_COMMUNITY = "closeCommunity"
        const val ACTION_SEND_RESULT_TERMS_INFO = "sendResultTermsInfo"
        const val ACTION_ADD_LOG_EVENT = "addLogEvent"

        const val ACTION_GET_ALL_STOVE_VALUE = "getAllStoveValue"
        const val ACTION_GET_STOVE_VALUE = "getStoveValue"
        const val ACTION_GET_DEVICE_INFO = "getDeviceInfo"
        const val ACTION_GET_VERSION = "getVersion"
        const val ACTION_GET_VALUE = "getValue"

        const val ACTION_SET_DEVICE_VERIFIED = "setDeviceVerified"
        const val ACTION_CAPTCHA_VALIDATED = "captchaValidated"
        const val ACTION_SENDING_DATA_TO_CLIENT = "sendingDataToClient"

        /**
         * callbackId and result are escaped and single-quoted, but error is inserted verbatim, so
         * passing null produces the JS literal null. A null callbackId or result becomes the text
         * "null" through toString.
         */
        fun makeJavascriptCallback(callbackId: String?, result: String?, error: String?): String {
            return "javascript:StoveJSBridge.callback('${escapeJsString(callbackId.toString())}', $error, '${escapeJsString(result.toString())}')"
        }

        private fun escapeJsString(value: String): String {
            val builder = StringBuilder(value.length)
            for (c in value) {
                if ((c in 'a'..'z') || (c in 'A'..'Z') || (c in '0'..'9') || c in " _-.,:") {
                    builder.append(c)
                } else {
                    builder.append("\\u").append(c.code.toString(16).padStart(4, '0'))
                }
            }
            return builder.toString()
        }

        /**
         * Flattens one level of a JSON object into strings: nested objects or arrays become their
         * JSON text, and numbers become their decimal text. Any parse failure, including blank
         * input, returns an empty map instead of throwing.
         */
        fun getDataMap(args: String): Map<String, String> {
            return try {
                val jsonObject = JSONObject(args)
                jsonObject.keys().asSequence().associateWith { jsonObject.get(it).toString() }
            } catch (e: Exception) {
                e.printStackTrace()
                emptyMap()
            }
        }

        /**
         * Builds the getValue reply. Example: {"key":"lang","default":"en"} with no lang property
         * gives return_code 0 with value "en". The same input without default gives 39403. A
         * missing key field makes getString throw and yields 39002.
         */
        private fun getValueInternal(args: String?): JSONObject {
            val jsonObject = JSONObject()
            return try {
                val params = JSONObject(args ?: "{}")
                val key = params.getString("key")
                // Game profile properties take precedence over the caller's default value
                val properties = Auth.accessToken?.user?.gameProfile?.properties ?: JSONObject()
                val value = if (properties.has(key)) {
                    properties.get(key)
                } else {
                    params.opt("default")
                }

                // opt returns null only when default is absent. An explicit JSON null default
                // comes back as JSONObject.NULL and is reported as a success.
                if (value == null) {
                    jsonObject.put("return_code", 39403)
                    jsonObject.put("return_message", "Not Exist Key")
                } else {
                    jsonObject.put("return_code", 0)
                    jsonObject.put("return_message", "Success")
                    jsonObject.put("key", key)
                    jsonObject.put("value", value)
                }
                jsonObject
            } catch (e: JSONException) {
                // put returns the same JSONObject, so this chain is the value the catch expression
                // yields.
                jsonObject.put("return_code", 39002)
                jsonObject.put("return_message", "Invalid Params")
            }
        }
    }

    /**
     *
     * @param action String : Param Action
     * @param parameter String? : Param Parameter
     * @param callbackId String? : Param Callback Id
     */
    @JavascriptInterface
    fun invoke(action: String, parameter: String?, callbackId: String?) {

        // Logging happens before dispatch, so unrecognised actions still leave a trace even though
        // the when below has no else branch and does nothing for them.
        Logger.trace(
            null, "AuthUI.Email.JavaScriptInterface.$action",
            tags = logTagList(LogTag.WEBVIEW),
            params = mapOf(
                "action" to action,
                "parameter" to parameter,
                "callback_id" to callbackId
            )
        )

        // WebView invokes @JavascriptInterface methods on a background thread, so dispatch goes
        // through ThreadHelper.runOnUiThread before the listener sees any action.
        ThreadHelper.runOnUiThread {
            when (action) {

                // Webview
                ACTION_CLOSE_WEB_VIEW -> {
                    // Pass-through actions hand the page's parameter to the listener untouched,
                    // leaving its interpretation to the listener.
                    listener(action, parameter)
                }

                ACTION_CLOSE_COMMUNITY -> {
                    listener(action, parameter)
                }

                ACTION_SEND_RESULT_TERMS_INFO -> {
                    listener(action, parameter)
                }

                ACTION_ADD_LOG_EVENT -> {
                    listener(action, parameter)
                }


                // Query actions reply by passing a javascript: callback string as the listener's
                // second argument instead of the parameter, with error always null.
                ACTION_GET_ALL_STOVE_VALUE -> {
                    listener(
                        action,
                        makeJavascriptCallback(callbackId, result = SdkInfo.getAllValue(activity).toString(), error = null)
                    )
                }

                ACTION_GET_STOVE_VALUE -> {
                    listener(
                        action,
                        makeJavascriptCallback(callbackId, SdkInfo.getValue(activity, parameter)?.toString(), null)
                    )
                }

                ACTION_GET_DEVICE_INFO -> {
                    val response = JSONObject().apply {
                        putIgnoreException("market_game_id", Constants.get("market_game_id", ""))
                        putIgnoreException("device_info", JSONObject().apply {
                            putIgnoreException("device_id", Utils.getDeviceId(activity))
                            putIgnoreException("os_name", "android")
                            // optString returns an empty string when the device info has no adid,
                            // so the field is still present in the reply.
                            putIgnoreException("adid", CommonLog.makeDeviceInfo().optString("adid"))
                            putIgnoreException("runningPlatformType", Utils.getRunningPlatformType(activity))
                            putIgnoreException("device_name", Build.MODEL)
                        })
                    }

                    listener(action, makeJavascriptCallback(callbackId, response.toString(), null))
                }

                ACTION_GET_VERSION -> {
                    listener(
                        action,
                        makeJavascriptCallback(
                            callbackId,
                            result = JSONObject()
                                .apply { putIgnoreException("SDK-Version", "2.8.3") }.toString(),
                            error = null
                        )
                    )
                }

                ACTION_SET_DEVICE_VERIFIED -> {
                    listener(action, parameter)
                }

                ACTION_CAPTCHA_VALIDATED -> {
                    listener(action, parameter)
                }

                ACTION_SENDING_DATA_TO_CLIENT -> {
                    listener(action, parameter)
                }

                // parameter is the JSON text parsed by getValueInternal. Failure codes travel
                // inside the result object, not in the callback's error slot.
                ACTION_GET_VALUE -> {
                    listener(
                        action,
                        makeJavascriptCallback(
                            callbackId,
                            result = getValueInternal(parameter).toString(),
                            error = null
                        )
                    )
                }

            }
        }
    }
}
