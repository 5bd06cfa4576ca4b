/*
 * Captures a result and params so that a later no-argument call hands both, unchanged, to the
 * wrapped callback.
 */
package com.fenvozo.member.auth

import com.fenvozo.base.result.Result

class InvokeResultCallback(
    val callback: (result: Result, authInfo: Map<String, String>) -> Unit,
    val result: Result,
    val params: Map<String, String>): () -> Unit {
    override fun invoke() {
        callback.invoke(result, params)
    }
}
