/*
 * Holds a result and an access token, and passes both to the callback when run.
 */
package com.fenvozo.auth

import com.fenvozo.base.result.Result

internal class TokenResultDispatcher(
    val callback: (Result, AccessToken) -> Unit,
    val result: Result,
    val accessToken: AccessToken
) : () -> Unit {
    override fun invoke() {
        callback(result, accessToken)
    }
}
