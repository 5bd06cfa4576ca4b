/*
 * Binds a callback to a result and a JSON array so the call can be queued as a no-argument task.
 */
package com.fenvozo.iap.onestore

import com.fenvozo.base.result.Result
import org.json.JSONArray

class InvokeJsonCallback(private val callback: (Result, JSONArray) -> Unit, private val result: Result, private val data: JSONArray) :
    () -> Unit {
    override fun invoke() {
        callback(result, data)
    }
}
