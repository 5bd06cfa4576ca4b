/*
 * Turns a product-list reply into Product objects and delivers it to callback on the UI thread.
 */
package com.fenvozo.iap.internal

import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.result.Result
import com.fenvozo.iap.Product
import com.fenvozo.iap.ProductType

import org.json.JSONObject

internal class ProductsResultHandler(private val callback: (Result, List<Product>, Map<String, JSONObject>, Map<String, JSONObject>) -> Unit, private val iap: IAP) : (Result, Map<String, JSONObject>, Map<String, JSONObject>) -> Unit {
    /**
     * On failure the original result is passed on with empty collections. On success each (id,
     * json) pair becomes a Product via iap.makeStoveProduct, in-app items first and then
     * subscriptions, and the source maps are passed along unchanged.
     */
    override fun invoke(result: Result, inAppFromStove: Map<String, JSONObject>, subsFromStove: Map<String, JSONObject>) {
        if (!result.isSuccessful) {
            ThreadHelper.runOnUiThread {
                callback(result, emptyList(), emptyMap(), emptyMap())
            }
            return
        }
        val products = inAppFromStove.toList().map { iap.makeStoveProduct(ProductType.inapp, it.first, it.second) }
        val subscriptions = subsFromStove.toList().map { iap.makeStoveProduct(ProductType.subs, it.first, it.second) }
        ThreadHelper.runOnUiThread {
            callback(Result.successResult, products + subscriptions, inAppFromStove, subsFromStove)
        }
    }
}
