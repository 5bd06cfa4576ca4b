/*
 * Posts to the crash-log endpoints of a gateway whose base URL comes from Constants, with a
 * built-in fallback. fetchLoggingPolicy sends a JSON body and reads back a boolean target flag.
 * sendLogs joins the logs as newline-delimited JSON and reports whether the response succeeded.
 * Both return false when no response arrives.
 */
package com.fenvozo.base.log

import android.content.Context
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.network.HttpMethod
import com.fenvozo.base.network.Network
import com.fenvozo.base.network.Request
import org.json.JSONObject

/**
 * Network sender for logs.
 */
class LogSender(private val context: Context) {
    private val tag = "LogSender"
    private val module: String = "Base"

    companion object {
        const val CRASH_LOG_TARGET_PATH = "/crash-log/v2.0/log/target"
        const val CRASH_LOG_PATH = "/crash-log/v2.0/log"
    }
    private val gatewayUrlKey = "mega_gateway_url"
    private val defaultGatewayUrl = "https://api.gateway.example"

    fun fetchLoggingPolicy(requestBody: JSONObject): Boolean {
        val url = "${Constants.get(gatewayUrlKey, defaultGatewayUrl)}$CRASH_LOG_TARGET_PATH"
        Request(url, HttpMethod.POST, requestBody.toString().toByteArray(), "application/json")
            .setModule(module)
            .setVersion("2.8.3")
            .let {
                Network.performRequest(context, it)
            }?.let {
                // This returns straight from the function. A body without a value object throws
                // JSONException to the caller, while a missing target yields false.
                return JSONObject(String(it.body)).getJSONObject("value").optBoolean("target", false)
            }
        Logger.trace(LogLevel.TEST, "$tag.fetchLoggingPolicy")
        return false
    }

    fun sendLogs(logs: List<JSONObject>): Boolean {
        // An empty list joins to an empty string and returns false before any request. With three
        // logs, the body is three JSON lines separated by two newlines.
        val message = logs.joinToString("\n") { it.toString() }.ifEmpty { return false }
        val url = "${Constants.get(gatewayUrlKey, defaultGatewayUrl)}$CRASH_LOG_PATH"
        Request(url, HttpMethod.POST, message.toByteArray(), "application/x-ndjson")
            .setModule(module)
            .setVersion("2.8.3")
            .let {
                Network.performRequest(context, it)
            }?.let {
                return try {
                    // A null response falls through to the final false, and an exception from
                    // isSuccess is traced and counted as failure.
                    it.isSuccess()
                } catch (e: Exception) {
                    Logger.trace(LogLevel.TEST, "$tag.sendLogs", throwable = e)
                    false
                }
            }
        return false
    }
}
