/*
 * Holds a result and a JSON array so the two-argument callback can be run later as a no-argument
 * task.
 */
package com.fenvozo.iap.google

import com.fenvozo.base.result.Result
import org.json.JSONArray

internal class JsonResultCallback(
    private val callback: (Result, JSONArray) -> Unit,
    private val result: Result,
    private val array: JSONArray
) : Function0<Unit> {
    override operator fun invoke() {
        callback(result, array)
    }
}
