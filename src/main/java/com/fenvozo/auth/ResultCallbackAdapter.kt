/*
 * Wraps a Result callback in its own class and passes each result through unchanged.
 */
package com.fenvozo.auth

import com.fenvozo.base.result.Result

internal class ResultCallbackAdapter(
    private val callback: (result: Result) -> Unit
) : (Result) -> Unit {
    override fun invoke(result: Result) {
        callback(result)
    }
}
