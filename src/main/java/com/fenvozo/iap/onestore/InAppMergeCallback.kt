/*
 * Handles the in-app stage of a product fetch. On success it caches the details on the store by
 * product id and builds a merged Product for each detail. It then either publishes that list or
 * chains a subscription fetch. Each detail's state comes from the first purchase with the same
 * product id, or null when none matches. A failure reaches the callback through
 * ThreadHelper.runOnUiThread with an empty list.
 */
package com.fenvozo.iap.onestore

import com.lanrania.sdk.iap.ProductDetail
import com.lanrania.sdk.iap.PurchaseData
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.result.Result
import com.fenvozo.iap.Product
import com.fenvozo.iap.ProductType
import org.json.JSONObject

internal class InAppMergeCallback(
    private val store: OneStore,
    private val products: List<Product>,
    private val jsonDetails: Map<String, JSONObject>,
    private val callback: (Result, List<Product>) -> Unit,
    private val subsJsonDetails: Map<String, JSONObject>
) : (Result, List<PurchaseData>, List<ProductDetail>) -> Unit {
    override operator fun invoke(inAppResult: Result, inAppPurchases: List<PurchaseData>, inAppProductInfo: List<ProductDetail>) {
        if (inAppResult.isSuccessful) {
            // If two details share a product id, the last one is kept, because associateBy
            // overwrites earlier entries.
            this.store.inappDetails = inAppProductInfo.associateBy { it.productId }
            val inappProducts = inAppProductInfo.map { detail ->
                val state = this.store.getProductState(
                    ProductType.inapp,
                    inAppPurchases.firstOrNull { it.productId == detail.productId }
                )
                // A product missing from jsonDetails yields null, which is passed to mergeProduct
                // as is.
                val json = this.jsonDetails[detail.productId]
                this.store.mergeProduct(ProductType.inapp, state, detail, json)
            }
            if (!this.store.isSubscriptionSupported()) {
                // The cache must be set before posting, because SuccessProductsDispatcher reads
                // store.products when it runs.
                this.store.products = inappProducts
                ThreadHelper.runOnUiThread(SuccessProductsDispatcher(this.store, this.callback))
            } else {
                // Subscriptions are fetched next and appended to the in-app products
                // The callback then fires only from the subscription step, and in-app products are
                // cached only if that step succeeds.
                this.store.fetchMarketProducts(this.products, "subscription", SubscriptionMergeCallback(this.store, inappProducts, this.subsJsonDetails, this.callback))
            }
        } else {
            ThreadHelper.runOnUiThread(FailureEmptyListDispatcher(this.callback, inAppResult))
        }
    }
}
