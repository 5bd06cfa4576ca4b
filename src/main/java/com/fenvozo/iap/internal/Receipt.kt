/*
 * A store purchase as the platform verifies it. encodedPurchaseData is the store's purchase JSON in
 * Base64 and signature the store's signature of it; sellerTransactionId is the tid the platform gave
 * when the purchase started ("0" when none is known).
 */
package com.fenvozo.iap.internal

import org.json.JSONObject

class Receipt(
    val packageName: String,
    val sellerTransactionId: String,
    val sellerGoodsId: String,
    val payType: String,
    val currencyCode: String,
    val productPrice: Double,
    val immutableTransactionId: String,
    val encodedPurchaseData: String,
    val signature: String,
    val localizedPrice: String
) {
    /**
     * The market's id of the app: its package name.
     */
    val serviceId: String
        get() = packageName

    fun toPurchaseData(): JSONObject = JSONObject()
        .put("package_name", packageName)
        .put("seller_transaction_id", sellerTransactionId)
        .put("seller_goods_id", sellerGoodsId)
        .put("pay_type", payType)
        .put("currency_code", currencyCode)
        .put("product_price", productPrice)
        .put("immutable_transaction_id", immutableTransactionId)
        .put("purchase_data", encodedPurchaseData)
        .put("signature", signature)
        .put("localized_price", localizedPrice)
}
