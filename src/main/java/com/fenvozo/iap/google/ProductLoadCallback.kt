/*
 * First stage of product loading. On success it saves the in-app and subscription JSON maps on
 * Google and starts the in-app load, which chains through InAppProductsCallback to
 * MergeProductsCallback. On failure the stage's own result is dropped, and InvalidProduct is
 * reported with no products on the UI thread.
 */
package com.fenvozo.iap.google

import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.result.Result
import com.fenvozo.iap.Product
import org.json.JSONObject

internal class ProductLoadCallback(
    private val google: Google,
    private val callback: ProductsResultCallback
) : (Result, List<Product>, Map<String, JSONObject>, Map<String, JSONObject>) -> Unit {
    override operator fun invoke(
        result: Result,
        productsFromStove: List<Product>,
        inAppFromStove: Map<String, JSONObject>,
        subsFromStove: Map<String, JSONObject>
    ) {
        if (result.isSuccessful) {
            google.inAppJsonDetails = inAppFromStove
            google.subsJsonDetails = subsFromStove

            // productsFromStove is passed both to the load and into the next stage, which forwards
            // it to the subscription load.
            google.loadInAppProducts(productsFromStove, InAppProductsCallback(google, productsFromStove, callback))
        } else {
            ThreadHelper.runOnUiThread(InvalidProductCallback(callback))
        }
    }
}
