/*
 * Adapts a (Result, JSONObject?) callback to one that takes only the Result, dropping the JSON.
 */
package com.fenvozo.auth

import com.fenvozo.base.result.Result

import org.json.JSONObject

internal class JsonResultAdapter(
    private val callback: (result: Result) -> Unit
) : (Result, JSONObject?) -> Unit {
    override fun invoke(result: Result, jsonObject: JSONObject?) {
        callback(result)
    }
}
