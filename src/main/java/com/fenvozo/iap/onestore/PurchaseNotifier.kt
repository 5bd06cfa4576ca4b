package com.fenvozo.iap.onestore

import com.lanrania.sdk.iap.IapResult
import com.lanrania.sdk.iap.PurchaseData
import com.fenvozo.base.result.Result
import com.fenvozo.iap.Product
import com.fenvozo.iap.ProductState
import com.fenvozo.iap.PurchaseDetail

internal class PurchaseNotifier(private val product: Product?, private val store: OneStore, private val result: Result, private val currencyCode: String?, private val price: String?, private val purchaseData: PurchaseData, private val productId: String?) :
    (IapResult) -> Unit {
    override fun invoke(iapResult: IapResult) {
        // Listeners hear nothing unless the store call succeeds. The detail carries the currency
        // code, or the price when no code is given.
        if (iapResult.isSuccess) {
            product?.state = ProductState.Available
            store.purchaseListeners.forEach { callback -> callback(result, product, PurchaseDetail(currencyCode ?: price, purchaseData.orderId, productId)) }
        }
    }
}
