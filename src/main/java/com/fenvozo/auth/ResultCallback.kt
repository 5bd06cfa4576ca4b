/*
 * Wraps a result callback and passes each result to it unchanged.
 */
package com.fenvozo.auth

import com.fenvozo.base.result.Result

class ResultCallback(
    private val callback: (Result) -> Unit
) : (Result) -> Unit {
    override fun invoke(result: Result) {
        callback(result)
    }
}
