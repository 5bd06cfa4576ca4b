/*
 * InAppQueryHandler runs this task on the default thread to pass in-app purchases to the store's
 * purchase processing.
 */
package com.fenvozo.iap.onestore

import com.lanrania.sdk.iap.PurchaseData

internal class ProcessInAppPurchasesTask(private val store: OneStore, private val purchases: List<PurchaseData>) : () -> Unit {
    override fun invoke() {
        store.processPurchases(purchases)
    }
}
