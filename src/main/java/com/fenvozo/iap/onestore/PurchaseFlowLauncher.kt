/*
 * Builds purchase flow parameters from the detail's product id and type and the store's user
 * unique id. It then launches the flow on the store's purchase client and reports the IapResult
 * that the launch returns.
 */
package com.fenvozo.iap.onestore

import android.app.Activity
import com.lanrania.sdk.iap.ProductDetail
import com.lanrania.sdk.iap.PurchaseFlowParams
import com.fenvozo.base.result.Result

internal class PurchaseFlowLauncher(
    private val detail: ProductDetail,
    private val store: OneStore,
    private val activity: Activity,
    private val callback: (Result) -> Unit
) : () -> Unit {
    override operator fun invoke() {
        val params = PurchaseFlowParams.newBuilder().setProductId(this.detail.productId).setProductType(this.detail.type).setGameUserId(this.store.getUserUniqueId()).build()
        val iapResult = this.store.purchaseClient.launchPurchaseFlow(this.activity, params)
        // Only the launch outcome is reported here. Success becomes Result.successResult and
        // failure becomes market error 40002.
        this.callback(if (iapResult.isSuccess) Result.successResult else this.store.createMarketError(40002, "MarketError", iapResult))
    }
}
