/*
 * Handles SKU details returned for subscriptions, mirroring the in-app handler. If a non-empty
 * request gets an empty answer, it reports error 40004. Otherwise the details are stored on the
 * owner by SKU and logged. Each one is then merged with its purchase state and subscription JSON
 * details into a Product for the callback.
 */
package com.fenvozo.iap.google

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result
import com.fenvozo.iap.Product
import com.fenvozo.iap.ProductType
import org.json.JSONObject

class SubsDetailsHandler(
    private val productIds: List<String>,
    private val owner: Google,
    private val callback: (Result, List<Product>) -> Unit,
    private val purchasesByProductId: Map<String, Purchase>
) : (List<SkuDetails>) -> Unit {
    override fun invoke(subsSkuDetails: List<SkuDetails>) {
        // The condition reduces to "IDs requested but no details returned". An empty request
        // always goes on to build products, which yields an empty list if no details came back.
        if (productIds.isNotEmpty() && (productIds.isEmpty() || subsSkuDetails.isEmpty())) {
            callback.invoke(Result("com.fenvozo.iap", 40004, "InvalidProduct"), emptyList())
        } else {
            // Replaces the owner's subscription detail map, so it holds only the SKUs from this
            // answer.
            owner.subsSkuDetails = subsSkuDetails.associateBy { skuDetails -> skuDetails.sku }
            // Logs the map just stored, converted to a JSONObject, under the owner's log tag.
            Logger.trace(
                null, tag = "${owner.logTag}.subsQueryPurchasesAsync",
                tags = logTagList("querySkuDetailsAsync"),
                params = mapOf("subs_from_market" to JSONObject(owner.subsSkuDetails))
            )
            val result = subsSkuDetails.map { skuDetails ->
                val productState = owner.getProductState(ProductType.subs, purchasesByProductId[skuDetails.sku])
                // `getValue` throws NoSuchElementException if the owner has no subscription JSON
                // details for this SKU.
                val jsonDetails = owner.subsJsonDetails.getValue(skuDetails.sku)
                owner.mergeProduct(ProductType.subs, productState, skuDetails, jsonDetails)
            }
            // Products keep the order of the returned SKU details.
            callback.invoke(Result.successResult, result)
        }
    }
}
