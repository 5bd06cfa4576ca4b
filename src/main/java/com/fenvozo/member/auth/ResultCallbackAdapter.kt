/*
 * Wraps a ResultCallback as a Kotlin function type that forwards each result unchanged.
 */
package com.fenvozo.member.auth

import com.fenvozo.base.result.Result

internal class ResultCallbackAdapter(private val callback: ResultCallback) : (Result) -> Unit {
    override fun invoke(result: Result) {
        callback.invoke(result)
    }
}
