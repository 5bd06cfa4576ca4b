/*
 * Captures a purchase outcome, whose product and detail may be null, so the callback can run later
 * as a task.
 */
package com.fenvozo.iap.google

import com.fenvozo.base.result.Result
import com.fenvozo.iap.Product
import com.fenvozo.iap.PurchaseDetail

internal class PurchaseResultCallback(
    private val callback: (Result, Product?, PurchaseDetail?) -> Unit,
    private val result: Result,
    private val product: Product?,
    private val detail: PurchaseDetail?
) : Function0<Unit> {
    override operator fun invoke() {
        callback(result, product, detail)
    }
}
