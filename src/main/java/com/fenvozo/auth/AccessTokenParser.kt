/*
 * Turns a (Result, JSONObject?) response into a (Result, AccessToken?) callback, building a token
 * only for a successful result.
 */
package com.fenvozo.auth

import com.fenvozo.base.result.Result

import org.json.JSONObject

internal class AccessTokenParser(
    private val callback: (
        result: Result,
        token: AccessToken?,
    ) -> Unit
) : (
    Result,
    JSONObject?,
) -> Unit {
    override fun invoke(result: Result, jsonObject: JSONObject?) {
        if (result.isSuccessful) {
            // A successful result must carry JSON, because a null one throws here.
            callback(result, AccessToken(jsonObject!!))
        } else {
            callback(result, null)
        }
    }
}
