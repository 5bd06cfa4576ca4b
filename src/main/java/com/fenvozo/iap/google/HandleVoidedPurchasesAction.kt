/*
 * Delivers a result to the pending voided-purchases listener at most once. The listener is cleared
 * before it is invoked, so repeat calls do nothing.
 */
package com.fenvozo.iap.google

import com.fenvozo.base.result.Result

object HandleVoidedPurchasesAction : (Result) -> Unit {
    override fun invoke(result: Result) {
        Google.handleVoidedPurchasesListener?.let {
            Google.handleVoidedPurchasesListener = null
            it.invoke(result)
        }
    }
}
