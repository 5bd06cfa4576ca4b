package com.fenvozo.iap.onestore

import com.fenvozo.base.result.Result
import com.fenvozo.iap.Product

internal class SuccessProductsDispatcher(
    private val store: OneStore,
    private val callback: (Result, List<Product>) -> Unit
) : () -> Unit {
    override operator fun invoke() {
        // The store's products are read when this runs, not when it is built, so the cache
        // reflects updates made before the post.
        val result = Result.successResult
        // Hand out copies so callers cannot change the cached products
        val products = this.store.products.map { it.copy() }
        this.callback(result, products)
    }
}
