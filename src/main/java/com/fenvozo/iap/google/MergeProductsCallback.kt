/*
 * Final stage of product loading. On success it stores the in-app list followed by the
 * subscription list as google.products and hands copies to the callback on the UI thread. On
 * failure it reports an empty list instead.
 */
package com.fenvozo.iap.google

import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.result.Result
import com.fenvozo.iap.Product

internal class MergeProductsCallback(
    private val google: Google,
    private val products: List<Product>,
    private val callback: (Result, List<Product>) -> Unit
) : (Result, List<Product>) -> Unit {
    override operator fun invoke(result: Result, subsProducts: List<Product>) {
        if (result.isSuccessful) {
            google.products = products + subsProducts
            ThreadHelper.runOnUiThread(ProductsCopyCallback(google, callback))
        } else {
            ThreadHelper.runOnUiThread(EmptyProductsCallback(callback, result))
        }
    }
}
