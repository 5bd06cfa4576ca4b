/*
 * Reduces a two-argument gateway callback to a single Result listener, discarding the JSON
 * payload.
 */
package com.fenvozo.member.auth

import com.fenvozo.base.result.Result
import org.json.JSONObject

internal class ResultListenerAdapter(private val listener: (Result) -> Unit) : (Result, JSONObject?) -> Unit {
    override fun invoke(result: Result, data: JSONObject?) {
        listener(result)
    }
}
