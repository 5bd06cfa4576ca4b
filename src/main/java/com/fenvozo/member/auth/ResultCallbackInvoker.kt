/*
 * Binds a result to a ResultCallback so the result can be delivered later as a no-argument
 * function.
 */
package com.fenvozo.member.auth

import com.fenvozo.base.result.Result

internal class ResultCallbackInvoker(private val callback: ResultCallback, private val result: Result) : () -> Unit {
    override fun invoke() {
        callback.invoke(result)
    }
}
