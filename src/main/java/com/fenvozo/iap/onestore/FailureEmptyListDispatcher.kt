/*
 * Deferred call that passes a stored failure Result and an empty product list to the callback when
 * the in-app fetch fails.
 */
package com.fenvozo.iap.onestore

import com.fenvozo.base.result.Result
import com.fenvozo.iap.Product

internal class FailureEmptyListDispatcher(
    private val callback: (Result, List<Product>) -> Unit,
    private val result: Result
) : () -> Unit {
    override operator fun invoke() {
        this.callback(this.result, emptyList())
    }
}
