/*
 * Reacts to an in-app purchase query. A successful result sends its purchases to background
 * processing, and the subscription query is chained after it.
 */
package com.fenvozo.iap.onestore

import com.lanrania.sdk.iap.PurchaseData
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.result.Result

internal class InAppQueryHandler(private val store: OneStore) : (Result, List<PurchaseData>) -> Unit {
    override fun invoke(inAppQueryResult: Result, inAppPurchases: List<PurchaseData>) {
        if (inAppQueryResult.isSuccessful) {
            ThreadHelper.runOnDefaultThread(ProcessInAppPurchasesTask(store, inAppPurchases))
        }
        // This runs even after a failed in-app query, so subscriptions are still queried.
        store.queryPurchases("subscription", SubsQueryHandler(store))
    }
}
