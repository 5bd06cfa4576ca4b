package com.fenvozo.member.auth

import com.fenvozo.base.result.Result

import org.json.JSONObject

class RefreshResultRelay(
    private val callback: (Result, JSONObject?) -> Unit,
    private val result: Result
) : (Map<String, String>?) -> Unit {
    override fun invoke(response: Map<String, String>?) {
        // A non-null response replaces the result's userInfo. The JSON argument is always null.
        if (response != null) {
            callback(result.copy(userInfo = response), null)
        } else {
            callback(result, null)
        }
    }
}
