/*
 * Holds a result so the one-argument callback can run later, as a no-argument task.
 */
package com.fenvozo.iap.google

import com.fenvozo.base.result.Result

internal class ResultDispatchUiCallback(
    private val callback: (Result) -> Unit,
    private val result: Result
) : Function0<Unit> {
    override operator fun invoke() {
        callback(result)
    }
}
