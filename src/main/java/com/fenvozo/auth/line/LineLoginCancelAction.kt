/*
 * Reports a user-canceled Line login to LineProvider with an empty map.
 */
package com.fenvozo.auth.line

import com.fenvozo.base.result.Result

internal object LineLoginCancelAction : () -> Unit {
    override fun invoke() {
        LineProvider.loginResult(Result.canceledResult, mapOf())
    }
}
