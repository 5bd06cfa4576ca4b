package com.fenvozo.iap.onestore

import com.lanrania.sdk.iap.IapResult
import com.lanrania.sdk.iap.PurchaseData
import com.fenvozo.base.result.Result
import com.fenvozo.iap.Product
import com.fenvozo.iap.ProductState
import com.fenvozo.iap.PurchaseDetail

internal class PurchaseNotifier(private val product: Product?, private val store: OneStore, private val result: Result, private val gatewayTransactionId: String?, private val transactionId: String?, private val purchaseData: PurchaseData, private val additionalInfo: String?) :
    (IapResult) -> Unit {
    override fun invoke(iapResult: IapResult) {
        // Listeners hear nothing unless the store call succeeds. The detail carries the gateway's
        // transaction id, or the stored one when the gateway gives none.
        if (iapResult.isSuccess) {
            product?.state = ProductState.Available
            store.purchaseListeners.forEach { callback -> callback(result, product, PurchaseDetail(gatewayTransactionId ?: transactionId, purchaseData.orderId, additionalInfo)) }
        }
    }
}
