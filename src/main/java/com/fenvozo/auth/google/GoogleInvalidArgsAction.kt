/*
 * Ends a pending Google sign-in with the configuration error result and an empty map.
 */
package com.fenvozo.auth.google

internal object GoogleInvalidArgsAction : () -> Unit {
    override fun invoke() {
        GoogleProvider.loginResult(GoogleProvider.googleConfigErrorResult, mapOf())
    }
}
