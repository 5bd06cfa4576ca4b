/*
 * Continues a purchase once the transaction start result arrives. A failed result goes straight to
 * the callback. On success, the start is traced and the transaction info is saved, keyed by the
 * product identifier, tid and user id. The purchase flow is then launched through
 * PurchaseFlowLauncher.
 */
package com.fenvozo.iap.onestore

import android.app.Activity
import com.lanrania.sdk.iap.ProductDetail
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result
import com.fenvozo.iap.Product

internal class PurchaseStartCallback(
    private val store: OneStore,
    private val product: Product,
    private val activity: Activity,
    private val userId: String,
    private val callback: (Result) -> Unit,
    private val detail: ProductDetail
) : (Result, String?) -> Unit {
    override operator fun invoke(result: Result, tid: String?) {
        // Failures are returned on the calling thread, without tracing or saving transaction info.
        if (!result.isSuccessful) {
            this.callback(result)
            return
        }
        Logger.trace(
            null,
            "${this.store.logTag}.startPurchaseInternal",
            logTagList("Gateway.initialize"),
            mapOf(
                "product_id" to this.product.stoveProductId,
                "product_identifier" to this.product.productIdentifier,
                "result" to result.toJSONObject(),
                "tid" to tid
            )
        )
        // A successful result requires a non-null tid. A null tid throws here, so nothing is saved
        // and the flow is never launched.
        this.store
            .transactionManager
            .saveTransactionInfo(this.activity.applicationContext, this.product.productIdentifier, tid!!, this.userId)
        // The purchase flow has to be launched on the UI thread
        ThreadHelper.runOnUiThread(
            PurchaseFlowLauncher(
                this.detail,
                this.store,
                this.activity,
                this.callback
            )
        )
    }
}
