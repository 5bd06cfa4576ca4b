/*
 * Gives the callback a success result with a copy of each stored product, so setting a copy's
 * state leaves google.products unchanged.
 */
package com.fenvozo.iap.google

import com.fenvozo.base.result.Result
import com.fenvozo.iap.Product

internal class ProductsCopyCallback (
    private val google: Google,
    private val callback: (Result, List<Product>) -> Unit
    ): Function0<Unit> {
    override operator fun invoke() {
        callback(Result.successResult, google.products.map { it.copy() })
    }
}
