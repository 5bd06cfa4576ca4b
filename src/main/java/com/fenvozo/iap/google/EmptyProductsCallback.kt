/*
 * Wraps a result so the callback later gets it with an empty product list, as a runnable task.
 */
package com.fenvozo.iap.google

import com.fenvozo.base.result.Result
import com.fenvozo.iap.Product

internal class EmptyProductsCallback(
    private val callback: (Result, List<Product>) -> Unit,
    private val result: Result
) : Function0<Unit> {
    override operator fun invoke() {
        callback(result, listOf())
    }
}
