/*
 * Forwards the gateway's withdrawal-check result to the wrapped callback unchanged.
 */
package com.fenvozo.auth

import com.fenvozo.base.result.Result

class CheckGameWithdrawCallback(
    val callback: ((Result) -> Unit)
) : (Result) -> Unit {
    override fun invoke(result: Result) {
        this.callback.invoke(result)
    }
}
