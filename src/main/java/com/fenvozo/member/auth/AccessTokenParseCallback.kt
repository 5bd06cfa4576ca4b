/*
 * Turns a (Result, JSON) callback into a (Result, AccessToken) one: success builds an AccessToken
 * from the JSON, and failure passes null.
 */
package com.fenvozo.member.auth

import com.fenvozo.base.result.Result

import org.json.JSONObject

class AccessTokenParseCallback(
    private val callback: (Result, AccessToken?) -> Unit
) : (Result, JSONObject?) -> Unit {
    override fun invoke(result: Result, json: JSONObject?) {
        if (result.isSuccessful) {
            callback(result, AccessToken(json!!))
        } else {
            callback(result, null)
        }
    }
}
