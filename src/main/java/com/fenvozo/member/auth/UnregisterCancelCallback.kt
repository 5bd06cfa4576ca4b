/*
 * Forwards the cancel-unregister result unchanged to the wrapped callback, with no extra handling.
 */
package com.fenvozo.member.auth

import com.fenvozo.base.result.Result

internal class UnregisterCancelCallback(private val callback: (Result) -> Unit) : (Result) -> Unit {
    override fun invoke(result: Result) {
        callback(result)
    }
}
