package com.fenvozo.iap.google

import com.fenvozo.base.result.Result

/**
 * Answers the callback with the shared success result.
 */
internal class SuccessResultCallback(
    private val callback: ResultConsumer
) : Function0<Unit> {
    override operator fun invoke() {
        callback(Result.successResult)
    }
}
