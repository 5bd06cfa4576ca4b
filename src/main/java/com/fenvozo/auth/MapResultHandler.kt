package com.fenvozo.auth

import com.fenvozo.base.result.Result

import org.json.JSONObject

internal class MapResultHandler(
    private val callback: (Result, JSONObject?) -> Unit,
    private val result: Result
) : (Map<String, String>?) -> Unit {
    /**
     * A non-null map becomes the result's packageBody, and null passes the result as is. The JSON
     * argument is always null.
     */
    override fun invoke(map: Map<String, String>?) {
        if (map != null) {
            callback(result.copy(packageBody = map), null)
        } else {
            callback(result, null)
        }
    }
}
