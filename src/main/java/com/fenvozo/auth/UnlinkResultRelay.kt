package com.fenvozo.auth

import com.fenvozo.base.result.Result

import org.json.JSONObject

internal class UnlinkResultRelay(
    val callback: (Result, JSONObject?) -> Unit,
    val result: Result
) : (Map<String, String>?) -> Unit {
    /**
     * A non-null map is copied into the result's userInfo, and null forwards the result
     * unchanged. The JSON argument is always null.
     */
    override fun invoke(map: Map<String, String>?) {
        if (map != null) {
            callback(result.copy(userInfo = map), null)
        } else {
            callback(result, null)
        }
    }
}
