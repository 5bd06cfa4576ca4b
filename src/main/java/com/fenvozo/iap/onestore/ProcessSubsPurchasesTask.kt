/*
 * SubsQueryHandler runs this task on the default thread to pass subscription purchases to the same
 * store processing used for in-app ones.
 */
package com.fenvozo.iap.onestore

import com.lanrania.sdk.iap.PurchaseData

internal class ProcessSubsPurchasesTask(private val store: OneStore, private val purchases: List<PurchaseData>) : () -> Unit {
    override fun invoke() {
        store.processPurchases(purchases)
    }
}
