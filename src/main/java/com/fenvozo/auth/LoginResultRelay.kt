package com.fenvozo.auth

import com.fenvozo.base.result.Result
import org.json.JSONObject

internal class LoginResultRelay(
    val callback: (Result, JSONObject?) -> Unit,
    val result: Result
) : (Map<String, String>?) -> Unit {
    /**
     * A non-null map becomes the userInfo; with null the result passes unchanged. JSON is always
     * null.
     */
    override fun invoke(map: Map<String, String>?) {
        map?.apply {
            val copyResult = result.copy(userInfo = this)
            callback(copyResult, null)
        } ?: run {
            callback(result, null)
        }
    }
}
