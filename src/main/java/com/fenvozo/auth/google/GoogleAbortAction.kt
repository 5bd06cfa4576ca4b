/*
 * Ends a pending Google sign-in as canceled, with an empty map.
 */
package com.fenvozo.auth.google

import com.fenvozo.base.result.Result

internal object GoogleAbortAction : () -> Unit {
    override fun invoke() {
        GoogleProvider.loginResult(Result.canceledResult, mapOf())
    }
}
