/*
 * Handles the subscription stage that InAppMergeCallback chains after the in-app products. It
 * caches the subscription details by product id and merges each one into a Product, using the
 * state from its first matching purchase. It then stores the in-app plus subscription products and
 * posts copies to the callback. On failure it posts the result with an empty list, and
 * store.products keeps its earlier value.
 */
package com.fenvozo.iap.onestore

import com.lanrania.sdk.iap.ProductDetail
import com.lanrania.sdk.iap.PurchaseData
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.result.Result
import com.fenvozo.iap.Product
import com.fenvozo.iap.ProductType
import org.json.JSONObject

internal class SubscriptionMergeCallback(
    private val store: OneStore,
    private val inAppProducts: List<Product>,
    private val jsonDetails: Map<String, JSONObject>,
    private val callback: (Result, List<Product>) -> Unit
) : (Result, List<PurchaseData>, List<ProductDetail>) -> Unit {
    override operator fun invoke(subsResult: Result, subsPurchases: List<PurchaseData>, subsProductInfo: List<ProductDetail>) {
        if (subsResult.isSuccessful) {
            this.store.subsDetails = subsProductInfo.associateBy { it.productId }
            val subsProducts = subsProductInfo.map { detail ->
                val state = this.store.getProductState(
                    ProductType.subs,
                    subsPurchases.firstOrNull { it.productId == detail.productId }
                )
                // A subscription missing from jsonDetails is merged with null JSON.
                val json = this.jsonDetails[detail.productId]
                this.store.mergeProduct(ProductType.subs, state, detail, json)
            }
            // The in-app products come first, followed by the subscriptions
            this.store.products = this.inAppProducts + subsProducts
            // store.products is assigned before posting, because SuccessProductsForwarder reads it
            // when it runs.
            ThreadHelper.runOnUiThread(SuccessProductsForwarder(this.store, this.callback))
            return
        }
        ThreadHelper.runOnUiThread(EmptyListResultDispatcher(this.callback, subsResult))
    }
}
