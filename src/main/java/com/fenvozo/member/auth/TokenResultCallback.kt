/*
 * Captures a result and token so that a later no-argument call passes both, unchanged, to the
 * wrapped callback.
 */
package com.fenvozo.member.auth

import com.fenvozo.base.result.Result

class TokenResultCallback(
    val callback: (result: Result, token: AccessToken?) -> Unit,
    val result: Result,
    val token: AccessToken?): () -> Unit {
    override fun invoke() {
        callback.invoke(result, token)
    }
}
