/*
 * Binds a callback to a fixed Result and passes it along each time the no-argument function runs.
 */
package com.fenvozo.iap.onestore

import com.fenvozo.base.result.Result

internal class ResultForwarder(
    private val callback: (Result) -> Unit,
    private val result: Result
) : () -> Unit {
    override operator fun invoke() {
        this.callback(this.result)
    }
}
