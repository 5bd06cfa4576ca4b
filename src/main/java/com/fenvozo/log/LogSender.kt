/*
 * Turns the HTTP outcome of a log upload into a Result that the caller can act on.
 */
package com.fenvozo.log

import android.content.Context
import com.fenvozo.base.network.HttpMethod
import com.fenvozo.base.network.Network
import com.fenvozo.base.network.Request
import com.fenvozo.base.result.Result
import org.json.JSONArray

/**
 * Posts platform logs as one JSON array and waits for the answer.
 */
object LogSender {
    fun send(context: Context, url: String, logs: JSONArray): Result {
        val request = Request(url, HttpMethod.POST, logs.toString().toByteArray(), "application/json")
            .setModule(Log.ModuleName)
            .setVersion("2.8.3")
        // A null response becomes error -1 in the log domain, kept apart from any HTTP status.
        val response = Network.performRequest(context, request) ?: return Result(Log.Domain, -1, "No response")
        // An unsuccessful status becomes a server error that carries the status code and the
        // response body read as UTF-8 text.
        return if (response.isSuccess()) Result.successResult else Result.makeServerErrorResult(response.statusCode, String(response.body))
    }
}
