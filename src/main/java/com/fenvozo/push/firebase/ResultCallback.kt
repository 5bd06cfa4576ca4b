/*
 * Holds a result so the single-argument callback can run later as a no-argument function.
 */
package com.fenvozo.push.firebase

import com.fenvozo.base.result.Result

class ResultCallback(val callback: (result: Result) -> Unit, val result: Result) : () -> Unit {
    override operator fun invoke() {
        callback.invoke(result)
    }
}
