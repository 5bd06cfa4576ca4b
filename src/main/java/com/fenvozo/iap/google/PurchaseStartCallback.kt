/*
 * Handles the outcome of a purchase-start request as a function of result and transaction id. On
 * success it logs a trace, saves the transaction against the product identifier and user, then
 * builds and runs the billing flow for the SKU on the UI thread. On failure it passes the result
 * straight to the caller's callback. The callback given here goes on to the billing flow on
 * success.
 */
package com.fenvozo.iap.google

import android.app.Activity
import com.android.billingclient.api.SkuDetails
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result
import com.fenvozo.iap.Product

internal class PurchaseStartCallback(
    private val google: Google,
    private val product: Product,
    private val activity: Activity,
    private val userId: String,
    private val callback: (Result) -> Unit,
    private val skuDetails: SkuDetails
) : (Result, String?) -> Unit {
    override fun invoke(result: Result, tid: String?) {
        if (result.isSuccessful) {
            Logger.trace(
                null, "${google.logTag}.startPurchaseInternal",
                tags = logTagList("Gateway.initialize"),
                params = mapOf(
                    "product_id" to product.stoveProductId,
                    "product_identifier" to product.productIdentifier,
                    "result" to result.toJSONObject(),
                    "tid" to tid
                )
            )
            // A successful result must carry a tid, because the non-null assertion throws on null
            // before anything is saved or launched.
            google.transactionManager.saveTransactionInfo(activity.applicationContext, product.productIdentifier, tid!!, userId)
            ThreadHelper.runOnUiThread {
                LaunchBillingFlow(
                    skuDetails, google, activity, callback
                )()
            }
        } else {
            // Failure skips both saving and launching.
            callback(result)
        }
    }
}
