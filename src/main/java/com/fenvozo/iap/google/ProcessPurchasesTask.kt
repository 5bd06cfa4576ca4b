/*
 * Wraps a set of purchases so that processing them on the owner can be run later as a no-argument
 * task.
 */
package com.fenvozo.iap.google

import com.android.billingclient.api.Purchase

class ProcessPurchasesTask(
    private val owner: Google,
    private val purchases: HashSet<Purchase>
) : () -> Unit {
    override fun invoke() {
        owner.processPurchases(purchases)
    }
}
