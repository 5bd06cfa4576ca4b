/*
 * Binds a purchase callback to its result, optional product and optional detail, so the call can
 * run later as a no-argument task.
 */
package com.fenvozo.iap.onestore

import com.fenvozo.base.result.Result
import com.fenvozo.iap.Product
import com.fenvozo.iap.PurchaseDetail

class PurchaseDetailDispatch(private val callback: (Result?, Product?, PurchaseDetail?) -> Unit, private val result: Result, private val product: Product?, private val detail: PurchaseDetail?) :
    () -> Unit {
    override fun invoke() {
        callback(result, product, detail)
    }
}
