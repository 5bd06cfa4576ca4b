/*
 * Adapts a (Result, List) callback to a (Result) one. It always reports success and discards both
 * the incoming result and the list.
 */
package com.fenvozo.iap.google

import com.fenvozo.base.result.Result

class AlwaysSuccessForwarder(private val callback: (Result) -> Unit) : (Result, List<*>) -> Unit {
    override fun invoke(ignoredResult: Result, ignoredList: List<*>) {
        callback.invoke(Result.successResult)
    }
}
