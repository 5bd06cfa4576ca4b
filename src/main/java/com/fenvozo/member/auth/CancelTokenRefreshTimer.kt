/*
 * Stateless singleton action that stops the token refresh timer through Auth when invoked.
 */
package com.fenvozo.member.auth

internal object CancelTokenRefreshTimer : () -> Unit {
    override fun invoke() {
        Auth.cancelTokenRefreshTimer()
    }
}
