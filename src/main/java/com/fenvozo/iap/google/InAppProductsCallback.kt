/*
 * Second stage of product loading. When the in-app load succeeds, it starts the subscription load
 * and carries the in-app list into MergeProductsCallback for merging. A failure reports an empty
 * list on the UI thread.
 */
package com.fenvozo.iap.google

import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.result.Result
import com.fenvozo.iap.Product

internal class InAppProductsCallback(
    private val google: Google,
    private val products: List<Product>,
    private val callback: (Result, List<Product>) -> Unit
) : (Result, List<Product>) -> Unit {
    override operator fun invoke(result: Result, inAppProducts: List<Product>) {
        if (result.isSuccessful) {
            google.loadSubscriptions(products, MergeProductsCallback(google, inAppProducts, callback))
        } else {
            ThreadHelper.runOnUiThread(EmptyProductsUiCallback(callback, result))
        }
    }
}
