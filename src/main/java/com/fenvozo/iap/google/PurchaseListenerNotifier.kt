/*
 * Runs with the BillingResult of a billing call on a purchase. When the response is OK, it marks
 * the product Available and calls every registered purchase listener with the result, the product
 * and a PurchaseDetail. Any other response notifies no one.
 */
package com.fenvozo.iap.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.fenvozo.base.result.Result
import com.fenvozo.iap.Product
import com.fenvozo.iap.ProductState
import com.fenvozo.iap.PurchaseDetail

internal class PurchaseListenerNotifier(
    private val product: Product?,
    private val google: Google,
    private val result: Result,
    private val gatewayTid: String?,
    private val tid: String?,
    private val purchase: Purchase,
    private val additionalInfo: String?
) : (BillingResult) -> Unit {
    override operator fun invoke(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // A null product skips the state change, but listeners are still called with null as
            // the product.
            product?.state = ProductState.Available

            google.purchaseListeners.forEach {
                it(result,
                    product,
                    PurchaseDetail(gatewayTid ?: tid, purchase.orderId, additionalInfo))
            }
        }
    }
}
