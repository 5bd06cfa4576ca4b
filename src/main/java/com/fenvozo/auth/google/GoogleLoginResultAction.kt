/*
 * Reports a finished Google login result to GoogleProvider with an empty extra map.
 */
package com.fenvozo.auth.google

import com.fenvozo.base.result.Result

internal class GoogleLoginResultAction(private val result: Result) : () -> Unit {
    override fun invoke() {
        GoogleProvider.loginResult(result, mapOf())
    }
}
