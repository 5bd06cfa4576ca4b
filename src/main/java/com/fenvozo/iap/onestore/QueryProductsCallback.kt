/*
 * Second stage of a fetch, which pairs the purchases saved from the query with the fetched product
 * details. On success the incoming result is replaced by Result.successResult, and on failure both
 * lists are empty.
 */
package com.fenvozo.iap.onestore

import com.lanrania.sdk.iap.ProductDetail
import com.lanrania.sdk.iap.PurchaseData
import com.fenvozo.base.result.Result

internal class QueryProductsCallback(
    private val callback: (Result, List<PurchaseData>, List<ProductDetail>) -> Unit,
    private val purchases: List<PurchaseData>
) : (Result, List<ProductDetail>) -> Unit {
    override operator fun invoke(fetchResult: Result, productInfo: List<ProductDetail>) {
        if (fetchResult.isSuccessful) {
            this.callback(Result.successResult, this.purchases, productInfo)
            return
        }
        this.callback(fetchResult, emptyList(), emptyList())
    }
}
