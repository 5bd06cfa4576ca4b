/*
 * Relays a voided-purchases result and its array unchanged to callback, always hopping to the UI
 * thread through ThreadHelper first.
 */
package com.fenvozo.iap.internal

import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.result.Result

import org.json.JSONArray

internal class VoidedPurchasesHandler(private val callback: (Result, JSONArray) -> Unit) : (Result, JSONArray) -> Unit {
    override fun invoke(result: Result, voidedPurchases: JSONArray) {
        ThreadHelper.runOnUiThread {
            callback(result, voidedPurchases)
        }
    }
}
