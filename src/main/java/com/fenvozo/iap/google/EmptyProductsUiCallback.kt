/*
 * Packs a result so the callback, posted to the UI thread by InAppProductsCallback, gets it with
 * an empty product list.
 */
package com.fenvozo.iap.google

import com.fenvozo.base.result.Result
import com.fenvozo.iap.Product

internal class EmptyProductsUiCallback(
    private val callback: (Result, List<Product>) -> Unit,
    private val result: Result
) : Function0<Unit> {
    override operator fun invoke() {
        callback(result, listOf())
    }
}
