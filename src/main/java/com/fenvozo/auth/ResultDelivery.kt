package com.fenvozo.auth

import com.fenvozo.base.result.Result

/**
 * Holds a fixed result and delivers it only when invoked.
 */
internal class ResultDelivery(
    val callback: (Result) -> Unit,
    val result: Result
) : () -> Unit {
    override fun invoke() {
        callback(result)
    }
}
