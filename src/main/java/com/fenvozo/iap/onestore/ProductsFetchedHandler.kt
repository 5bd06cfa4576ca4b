/*
 * Receives the product list and the in-app and subscription JSON maps from the first product
 * fetch. On success it saves both maps on the store, then asks the market for in-app products. An
 * InAppMergeCallback carries the remaining data and the caller's callback into that request. On
 * failure the caller is told through InvalidProductCallback on the UI thread, and no market
 * request is made.
 */
package com.fenvozo.iap.onestore

import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.result.Result
import com.fenvozo.iap.Product
import org.json.JSONObject

internal class ProductsFetchedHandler(
    private val oneStore: OneStore,
    private val callback: (Result, List<Product>) -> Unit
) :
    (Result, List<Product>, Map<String, JSONObject>, Map<String, JSONObject>) -> Unit {
    override fun invoke(
        result: Result,
        productsFromStove: List<Product>,
        inappFromStove: Map<String, JSONObject>,
        subsFromStove: Map<String, JSONObject>
    ) {
        if (result.isSuccessful) {
            oneStore.inappJsonMap = inappFromStove
            oneStore.subsJsonMap = subsFromStove
            oneStore.fetchMarketProducts(productsFromStove, "inapp", InAppMergeCallback(oneStore, productsFromStove, inappFromStove, callback, subsFromStove))
        } else {
            ThreadHelper.runOnUiThread(InvalidProductCallback(callback))
        }
    }
}
