/*
 * Forwards each result unchanged to the wrapped callback, with no handling of its own.
 */
package com.fenvozo.member.auth

import com.fenvozo.base.result.Result

internal class AgreeTermsCallback(
    private val callback: (Result) -> Unit
) : (Result) -> Unit {
    override fun invoke(result: Result) {
        callback(result)
    }
}
