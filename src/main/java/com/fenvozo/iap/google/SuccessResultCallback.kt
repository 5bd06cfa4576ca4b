package com.fenvozo.iap.google

import com.fenvozo.base.result.Result

/**
 * Answers the auth callback with the shared success result.
 */
internal class SuccessResultCallback(
    private val callback: AuthResultConsumer
) : Function0<Unit> {
    override operator fun invoke() {
        callback(Result.successResult)
    }
}
