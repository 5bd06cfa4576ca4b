/*
 * Binds a callback to one response so it can later run as a plain no-argument task that reports
 * Result.successResult.
 */
package com.fenvozo.base.network

import com.fenvozo.base.result.Result

class SuccessCallback(
    @JvmField val callback: (Result, Response) -> Unit,
    @JvmField val response: Response
) : () -> Unit {
    override fun invoke() {
        callback.invoke(Result.successResult, response)
    }
}
