package com.fenvozo.member.auth

import com.fenvozo.base.result.Result

import org.json.JSONObject

class LoginResultRelay(
    private val callback: (Result, JSONObject?) -> Unit,
    private val result: Result
) : (Map<String, String>?) -> Unit {
    /**
     * A non-null map replaces the result's userInfo. No JSON is ever passed on.
     */
    override fun invoke(map: Map<String, String>?) {
        if (map != null) {
            callback(result.copy(userInfo = map), null)
        } else {
            callback(result, null)
        }
    }
}
