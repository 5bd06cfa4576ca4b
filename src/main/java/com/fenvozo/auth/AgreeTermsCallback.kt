/*
 * Passes a gateway result straight through to the wrapped callback, unchanged.
 */
package com.fenvozo.auth

import com.fenvozo.base.result.Result

class AgreeTermsCallback(
    val callback: (Result) -> Unit
) : (Result) -> Unit {

    override fun invoke(result: Result) {
        callback(result)
    }
}
