package com.fenvozo.auth

import com.fenvozo.base.result.Result

import org.json.JSONObject

internal class RefreshResultRelay(
    private val callback: (Result, JSONObject?) -> Unit,
    private val result: Result
) : (Map<String, String>?) -> Unit {
    /**
     * A non-null map becomes the result's userInfo, and null passes the result as is. The JSON
     * argument is always null.
     */
    override fun invoke(map: Map<String, String>?) {
        if (map != null) {
            callback(result.copy(userInfo = map), null)
        } else {
            callback(result, null)
        }
    }
}
