/*
 * No-argument task that reports the shared success result to a callback.
 */
package com.fenvozo.iap.onestore

import com.fenvozo.base.result.Result

class SuccessResultDispatch(private val callback: (Result) -> Unit) : () -> Unit {
    override fun invoke() {
        callback(Result.successResult)
    }
}
