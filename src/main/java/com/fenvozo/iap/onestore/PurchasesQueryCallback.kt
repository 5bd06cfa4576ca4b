/*
 * First stage of a fetch. After the purchase query succeeds, it queries product details of the
 * same type and carries the purchases forward in QueryProductsCallback. A failed query reports its
 * own result with two empty lists.
 */
package com.fenvozo.iap.onestore

import com.lanrania.sdk.iap.ProductDetail
import com.lanrania.sdk.iap.PurchaseData
import com.fenvozo.base.result.Result
import com.fenvozo.iap.Product

internal class PurchasesQueryCallback(
    private val store: OneStore,
    private val products: List<Product>,
    private val productType: String,
    private val callback: (Result, List<PurchaseData>, List<ProductDetail>) -> Unit
) : (Result, List<PurchaseData>) -> Unit {
    override operator fun invoke(queryResult: Result, purchases: List<PurchaseData>) {
        if (queryResult.isSuccessful) {
            this.store.queryProductDetails(this.products, this.productType, QueryProductsCallback(this.callback, purchases))
            return
        }
        this.callback(queryResult, emptyList(), emptyList())
    }
}
