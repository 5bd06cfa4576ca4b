/*
 * Holds a callback and a Result together so that the call can run later as a function with no
 * arguments.
 */
package com.fenvozo.auth

import com.fenvozo.base.result.Result

class BoundResultCall(
    private val callback: (Result) -> Unit,
    private val result: Result
) : () -> Unit {

    override fun invoke() {
        callback.invoke(result)
        return
    }

}
