/*
 * Passes the unregister-cancel result unchanged to the wrapped callback.
 */
package com.fenvozo.auth

import com.fenvozo.base.result.Result

internal class UnregisterCancelCallback(
    private val callback: (Result) -> Unit
) : Function1<Result, Unit> {
    override fun invoke(result: Result) {
        callback(result)
    }
}
