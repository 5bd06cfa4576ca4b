package com.fenvozo.auth

import com.fenvozo.base.result.Result

/**
 * Hands the result to the LinkCallback untouched, like ResultForwarder.
 */
internal class ResultNotifier(
    private val callback: (Result) -> Unit
) : (Result) -> Unit {
    override fun invoke(result: Result) {
        callback(result)
    }
}
