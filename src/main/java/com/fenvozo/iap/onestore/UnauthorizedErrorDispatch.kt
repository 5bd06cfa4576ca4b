/*
 * No-argument task that reports the unauthorized error result from Auth to a callback.
 */
package com.fenvozo.iap.onestore

import com.fenvozo.auth.Auth
import com.fenvozo.base.result.Result

class UnauthorizedErrorDispatch(private val callback: (Result) -> Unit) : () -> Unit {
    override fun invoke() {
        callback(Auth.unauthorizedErrorResult)
    }
}
