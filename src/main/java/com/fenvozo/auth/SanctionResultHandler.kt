/*
 * Takes the sanction fetch reply and logs it. It puts the message into the held JSON, then hands
 * the callback a one-entry map whose "restrict" value is that JSON as a string.
 */
package com.fenvozo.auth

import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.log.Logger
import com.fenvozo.base.result.Result
import org.json.JSONObject

internal class SanctionResultHandler(
    val json: JSONObject,
    val callback: (Map<String, String>) -> Unit
) : (Result, String?) -> Unit {
    override fun invoke(result: Result, message: String?) {
        Logger.trace(
            null, "MegaGateway.fetchSanction",
            params = mapOf(
                "result" to result.toJSONObject(),
                "message" to message
            )
        )

        json.putIgnoreException("message", message)

        val map = mapOf("restrict" to json.toString())
        callback(map)
    }
}
