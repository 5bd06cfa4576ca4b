package com.fenvozo.iap.google

import com.fenvozo.auth.Auth

/**
 * Answers the callback with the unauthorized error result.
 */
internal class UnauthorizedResultCallback(
    private val callback: ResultConsumer
) : Function0<Unit> {
    override operator fun invoke() {
        callback(Auth.unauthorizedErrorResult)
    }
}
