package com.fenvozo.auth

import com.fenvozo.base.result.Result

/**
 * Adapts a LinkCallback to a plain (Result) -> Unit function.
 */
internal class ResultPassThrough(
    val callback: (Result) -> Unit
) : (Result) -> Unit {
    override fun invoke(result: Result) {
        callback(result)
    }
}
