package com.fenvozo.auth

import com.fenvozo.base.result.Result

/**
 * Adapts a LinkCallback to a (Result) -> Unit and passes the result unchanged.
 */
internal class ResultForwarder(
    private val callback: (Result) -> Unit
) : (Result) -> Unit {
    override fun invoke(result: Result) {
        callback(result)
    }
}
