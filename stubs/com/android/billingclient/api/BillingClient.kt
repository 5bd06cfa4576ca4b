/*
 * Stand-in for Google Play Billing (com.android.billingclient.api, a version that still has
 * SkuDetails): the members the SDK calls, no more. The store's catalogue is its own setting,
 * BillingClient.catalogue (one JSON object a product). Every purchase flow is answered unpaid, with
 * a PENDING purchase; only a test may set BillingClient.paid, and paid purchases are then owned
 * until they are consumed. As Play does, it calls its listeners on the main thread.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject

class BillingResult(val responseCode: Int, val debugMessage: String = "")

class SkuDetails(private val json: JSONObject) {
    val sku: String get() = json.getString("productId")
    val title: String get() = json.getString("title")
    val description: String get() = json.getString("description")
    val price: String get() = json.getString("price")
    val priceAmountMicros: Long get() = json.getLong("price_amount_micros")
    val priceCurrencyCode: String get() = json.getString("price_currency_code")
    val subscriptionPeriod: String get() = json.optString("subscriptionPeriod")
    val freeTrialPeriod: String get() = json.optString("freeTrialPeriod")

    override fun toString() = json.toString()
}

class Purchase(val originalJson: String, val signature: String) {
    private val json get() = JSONObject(originalJson)
    val products: List<String> get() = listOf(json.getString("productId"))
    val orderId: String? get() = json.optString("orderId").ifEmpty { null }
    val packageName: String get() = json.getString("packageName")
    val purchaseToken: String get() = json.getString("purchaseToken")
    val purchaseState: Int get() = json.getInt("purchaseState")
    val isAcknowledged: Boolean get() = json.getBoolean("acknowledged")

    object PurchaseState {
        const val PURCHASED = 1
        const val PENDING = 2
    }
}

class BillingFlowParams(val skuDetails: SkuDetails) {
    class Builder {
        private var skuDetails: SkuDetails? = null
        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
        /**
         * The account and profile ids are dropped here, while Play keeps them and hands them back
         * with the purchase's account identifiers.
         */
        fun setObfuscatedAccountId(id: String) = this
        fun setObfuscatedProfileId(id: String) = this
        fun build() = BillingFlowParams(skuDetails!!)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class SkuDetailsParams(val skusList: List<String>, val type: String) {
    class Builder {
        private var skus = listOf<String>()
        private var type = ""
        fun setSkusList(skus: List<String>) = apply { this.skus = skus }
        fun setType(type: String) = apply { this.type = type }
        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class ConsumeParams(val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun build() = ConsumeParams(token)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams(val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun build() = AcknowledgePurchaseParams(token)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetails: List<SkuDetails>?)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    private val main = Handler(Looper.getMainLooper())

    var isReady = false
        private set

    /**
     * Ready at once, always with OK and no service to bind, and no method here checks isReady;
     * Play's client answers SERVICE_DISCONNECTED before a connection is set up.
     */
    fun startConnection(listener: BillingClientStateListener) {
        isReady = true
        main.post { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val details = products().filter { it.getString("type") == params.type && it.getString("productId") in params.skusList }
        main.post { listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), details.map { SkuDetails(it) }) }
    }

    /**
     * Only paid purchases are ever put in owned, so a PENDING purchase from launchBillingFlow is
     * never listed here, though Play lists pending purchases too.
     */
    fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) {
        val types = products().associate { it.getString("productId") to it.getString("type") }
        val found = owned.filter { types[it.products[0]] == skuType }
        main.post { listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), found) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val number = ++orders
        val purchase = Purchase(JSONObject()
            .put("productId", params.skuDetails.sku)
            .put("orderId", if (paid) "GPA.$number" else "")
            .put("packageName", activity.packageName)
            .put("purchaseToken", "token-$number")
            .put("purchaseState", if (paid) Purchase.PurchaseState.PURCHASED else Purchase.PurchaseState.PENDING)
            .put("acknowledged", false)
            .toString(), "signature-$number")
        if (paid) owned.add(purchase)
        main.post { listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), listOf(purchase)) }
        return BillingResult(BillingResponseCode.OK)
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        val code = if (owned.removeAll { it.purchaseToken == params.purchaseToken }) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED
        main.post { listener.onConsumeResponse(BillingResult(code), params.purchaseToken) }
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val index = owned.indexOfFirst { it.purchaseToken == params.purchaseToken }
        if (index >= 0) {
            owned[index] = owned[index].let { Purchase(JSONObject(it.originalJson).put("acknowledged", true).toString(), it.signature) }
        }
        main.post { listener.onAcknowledgePurchaseResponse(BillingResult(if (index >= 0) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED)) }
    }

    /**
     * The context is ignored and enablePendingPurchases does nothing here. Play's build throws
     * IllegalArgumentException when there is no listener or when enablePendingPurchases was not
     * called. This one throws NullPointerException, and only for a missing listener.
     */
    class Builder(context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        fun build() = BillingClient(listener!!)
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_NOT_OWNED = 8
    }

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    companion object {
        /**
         * The store's catalogue: the products Play would know for this app.
         */
        val catalogue: JSONArray = JSONArray()
            .put(JSONObject("""{"productId":"gem_100","type":"inapp","title":"100 Gems","description":"A pouch of 100 gems","price":"₩1,200","price_amount_micros":1200000000,"price_currency_code":"KRW"}"""))
            .put(JSONObject("""{"productId":"vip_month","type":"subs","title":"VIP","description":"A month of VIP","price":"₩5,500","price_amount_micros":5500000000,"price_currency_code":"KRW","subscriptionPeriod":"P1M","freeTrialPeriod":"P1W"}"""))

        /**
         * Whether the purchase flow ends paid. It stays false except in tests.
         */
        @Volatile
        var paid = false

        private val owned = java.util.concurrent.CopyOnWriteArrayList<Purchase>()
        private var orders = 0

        fun newBuilder(context: Context) = Builder(context)

        private fun products() = List(catalogue.length()) { catalogue.getJSONObject(it) }
    }
}
