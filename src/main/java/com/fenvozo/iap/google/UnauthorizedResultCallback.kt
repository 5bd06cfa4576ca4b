package com.fenvozo.iap.google

import com.fenvozo.auth.Auth

/**
 * Answers the auth callback with the unauthorized error result.
 */
internal class UnauthorizedResultCallback(
    private val callback: AuthResultConsumer
) : Function0<Unit> {
    override operator fun invoke() {
        callback(Auth.unauthorizedErrorResult)
    }
}
