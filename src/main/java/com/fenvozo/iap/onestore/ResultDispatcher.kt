/*
 * Wraps a callback and a fixed Result so the pair can run later as a no-argument function.
 */
package com.fenvozo.iap.onestore

import com.fenvozo.base.result.Result

internal class ResultDispatcher(
    private val callback: (Result) -> Unit,
    private val result: Result
) : () -> Unit {
    override operator fun invoke() {
        this.callback(this.result)
    }
}
