/*
 * Captures a result and a token so that invoking the task later delivers them to the callback.
 */
package com.fenvozo.auth

import com.fenvozo.base.result.Result

internal class ResultTokenTask(
    private val callback: (
        result: Result,
        token: AccessToken?,
    ) -> Unit,
    private val result: Result,
    private val token: AccessToken?,
): () -> Unit {
    override fun invoke() {
        callback(result, token)
    }

}
