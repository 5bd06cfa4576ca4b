/*
 * What every store (Google Play, ONE store) offers the game. Purchase events reach the listeners
 * given to setListener / addListener.
 */
package com.fenvozo.iap.internal

import android.app.Activity
import com.fenvozo.base.result.Result
import com.fenvozo.iap.Optional
import com.fenvozo.iap.Product
import com.fenvozo.iap.ProductState
import com.fenvozo.iap.ProductType
import com.fenvozo.iap.PurchaseDetail
import org.json.JSONArray
import org.json.JSONObject

interface IAP {
    fun setCustomBillingGUID(guid: String)

    fun initialize(listener: (Result) -> Unit)

    fun setListener(listener: (Result?, Product?, PurchaseDetail?) -> Unit)

    fun addListener(listener: (Result?, Product?, PurchaseDetail?) -> Unit)

    fun removeListener(listener: (Result?, Product?, PurchaseDetail?) -> Unit)

    fun fetchProducts(listener: (Result, List<Product>) -> Unit)

    fun startPurchase(activity: Activity, product: Product, listener: (Result?) -> Unit)

    fun startPurchase(activity: Activity, product: Product, serviceOrderId: String?, optional: Optional?, listener: (Result?) -> Unit)

    fun flush(): Boolean

    fun consume(product: Product, listener: (Result) -> Unit)

    fun fetchVoidedPurchases(listener: (Result, JSONArray) -> Unit)

    fun handleVoidedPurchases(activity: Activity, listener: (Result) -> Unit)

    /**
     * A product of the platform's list before the market's details are known: `json` holds
     * product_id (the STOVE product id), gift_yn and limit_yn.
     */
    fun makeStoveProduct(type: ProductType, productIdentifier: String, json: JSONObject): Product =
        Product(type, productIdentifier, json.optString("product_id"), "", "", "", "", 0.0, ProductState.Available,
            json.optString("gift_yn", "N") != "N", json.optString("limit_yn", "N") != "N", false, "", emptyList())

    companion object {
        /**
         * The userInfo of the canceled result when the user leaves the repayment page for customer
         * support.
         */
        val customerSupport = mapOf("manager" to "customerSupport")

        /**
         * Strings that replace the app's string resources of the same name (see Utils.getString).
         */
        var iapResourceMap: Map<String, Any> = emptyMap()
    }
}
