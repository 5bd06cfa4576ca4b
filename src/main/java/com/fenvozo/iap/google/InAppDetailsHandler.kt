/*
 * Handles SKU details returned for one-time products. If a non-empty request gets an empty answer,
 * it reports error 40004 with no products. Otherwise it stores the details on the owner by SKU,
 * then merges each one with its purchase state and JSON details into a Product, and passes the
 * list to the callback.
 */
package com.fenvozo.iap.google

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.fenvozo.base.result.Result
import com.fenvozo.iap.Product
import com.fenvozo.iap.ProductType

class InAppDetailsHandler(
    private val productIds: List<String>,
    private val owner: Google,
    private val callback: (Result, List<Product>) -> Unit,
    private val purchasesBySku: Map<String, Purchase>
) : (List<SkuDetails>) -> Unit {
    override fun invoke(inAppSkuDetails: List<SkuDetails>) {
        // The condition reduces to "IDs requested but no details returned". For example, asking
        // for two IDs and getting none gives the error, while asking for none always takes the
        // else branch.
        if (productIds.isNotEmpty() && (productIds.isEmpty() || inAppSkuDetails.isEmpty())) {
            callback.invoke(Result("com.fenvozo.iap", 40004, "InvalidProduct"), emptyList())
        } else {
            // Replaces the owner's in-app detail map, so it holds only the SKUs from this answer.
            owner.inAppSkuDetails = inAppSkuDetails.associateBy { skuDetails -> skuDetails.sku }
            val result = inAppSkuDetails.map { skuDetails ->
                val productState = owner.getProductState(ProductType.inapp, purchasesBySku[skuDetails.sku])
                // `getValue` throws NoSuchElementException if the owner has no JSON details for
                // this SKU.
                val jsonDetails = owner.inAppJsonDetails.getValue(skuDetails.sku)
                owner.mergeProduct(ProductType.inapp, productState, skuDetails, jsonDetails)
            }
            callback.invoke(Result.successResult, result)
        }
    }
}
