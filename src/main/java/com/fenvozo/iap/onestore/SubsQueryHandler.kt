/*
 * Last step of the query chain that InAppQueryHandler starts. A successful subscription query
 * sends its purchases to background processing, and a failed one is dropped without notice.
 */
package com.fenvozo.iap.onestore

import com.lanrania.sdk.iap.PurchaseData
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.result.Result

internal class SubsQueryHandler(private val store: OneStore) : (Result, List<PurchaseData>) -> Unit {
    override fun invoke(subsQueryResult: Result, subsPurchases: List<PurchaseData>) {
        if (subsQueryResult.isSuccessful) {
            ThreadHelper.runOnDefaultThread(ProcessSubsPurchasesTask(store, subsPurchases))
        }
    }
}
