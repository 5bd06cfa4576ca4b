/*
 * Builds an AccessToken from the response on success and passes null on failure, always with the
 * result.
 */
package com.fenvozo.auth

import com.fenvozo.base.result.Result
import org.json.JSONObject

class RegisterAccessTokenParser(
    val callback: (Result, AccessToken?) -> Unit
) : (Result, JSONObject?) -> Unit {
    override fun invoke(result: Result, response: JSONObject?) {
        if (result.isSuccessful) {
            // Success requires a non-null response.
            val token = AccessToken(response!!)
            callback(result, token)
        } else {
            callback(result, null)
        }
    }
}
