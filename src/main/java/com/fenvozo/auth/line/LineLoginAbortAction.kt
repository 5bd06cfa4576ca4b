/*
 * Reports a canceled Line login with an empty map to LineProvider.
 */
package com.fenvozo.auth.line

import com.fenvozo.base.result.Result

internal object LineLoginAbortAction : () -> Unit {
    override fun invoke() {
        LineProvider.loginResult(Result.canceledResult, mapOf())
    }
}
