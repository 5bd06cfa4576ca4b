/*
 * Logs the sanction fetch result and message. It then writes the message into the given JSONObject
 * under "message" and passes that object as a string under "restrict". The result never changes
 * what is passed on.
 */
package com.fenvozo.member.auth

import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.log.Logger
import com.fenvozo.base.result.Result

import org.json.JSONObject

class SanctionFetchHandler(
    private val json: JSONObject,
    private val callback: (Map<String, String>) -> Unit
) : (Result, String?) -> Unit {
    override fun invoke(result: Result, resultJson: String?) {
        Logger.trace(
            null, "MemberMegaGateway.fetchSanction",
            params = mapOf("result" to result.toJSONObject(), "message" to resultJson)
        )

        json.putIgnoreException("message", resultJson)
        callback(mapOf("restrict" to json.toString()))
    }
}
