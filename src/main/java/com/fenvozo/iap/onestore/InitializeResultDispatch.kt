/*
 * Wraps a result callback and its result as a no-argument task to run later.
 */
package com.fenvozo.iap.onestore

import com.fenvozo.base.result.Result

class InitializeResultDispatch(private val callback: (Result) -> Unit, private val result: Result) :
    () -> Unit {
    override fun invoke() {
        callback(result)
    }
}
