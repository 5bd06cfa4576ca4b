/*
 * Binds a callback to a fixed Result and product list, and delivers both unchanged, without
 * copying, whenever it is invoked.
 */
package com.fenvozo.iap.onestore

import com.fenvozo.base.result.Result
import com.fenvozo.iap.Product

internal class ResultListDispatcher(
    private val callback: (Result, List<Product>) -> Unit,
    private val result: Result,
    private val products: List<Product>
) : () -> Unit {
    override operator fun invoke() {
        this.callback(this.result, this.products)
    }
}
