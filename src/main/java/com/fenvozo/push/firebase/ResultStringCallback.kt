/*
 * Holds a result and a string so the callback can run later as a no-argument function.
 */
package com.fenvozo.push.firebase

import com.fenvozo.base.result.Result

class ResultStringCallback(val callback: (result: Result, data: String) -> Unit, val result: Result, val data: String) : () -> Unit {
    override operator fun invoke() {
        callback.invoke(result, data)
    }
}
