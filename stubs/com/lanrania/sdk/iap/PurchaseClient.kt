/*
 * Stand-in for the ONE store purchase client (com.lanrania.sdk.iap, a store service that cannot be
 * had here): the members the SDK calls, no more. The store's catalogue is its own setting,
 * PurchaseClient.catalogue (one JSON object a product), and so is its store code. Every purchase
 * flow is answered unpaid, with a purchase in state 2 (not paid yet); only a test may set
 * PurchaseClient.paid, and paid purchases (state 0) are then owned until they are consumed. It
 * calls its listeners on the main thread.
 */
package com.lanrania.sdk.iap

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject

class IapResult(val responseCode: Int, val message: String = "") {
    val isSuccess: Boolean get() = responseCode == 0

    override fun toString() = "IapResult(responseCode=$responseCode, message=$message)"
}

class ProductDetail(private val json: JSONObject) {
    val productId: String get() = json.getString("productId")
    val type: String get() = json.getString("type")
    val title: String get() = json.getString("title")
    val price: String get() = json.getString("price")
    val priceCurrencyCode: String get() = json.getString("priceCurrencyCode")
    val priceAmountMicros: Long get() = json.getLong("priceAmountMicros")
    val subscriptionPeriod: String get() = json.optString("subscriptionPeriod")
    val freeTrialPeriod: String get() = json.optString("freeTrialPeriod")
}

class PurchaseData(val originalJson: String, val signature: String) {
    private val json get() = JSONObject(originalJson)
    val productId: String get() = json.getString("productId")
    val orderId: String get() = json.getString("orderId")
    val packageName: String get() = json.getString("packageName")
    val purchaseToken: String get() = json.getString("purchaseToken")
    val purchaseState: Int get() = json.getInt("purchaseState")
    val isAcknowledged: Boolean get() = json.getBoolean("acknowledged")

    override fun toString() = originalJson
}

class ProductDetailsParams(val productIdList: List<String>, val productType: String) {
    class Builder {
        private var ids = listOf<String>()
        private var type = ""
        fun setProductIdList(ids: List<String>) = apply { this.ids = ids }
        fun setProductType(type: String) = apply { this.type = type }
        fun build() = ProductDetailsParams(ids, type)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class ConsumeParams(val purchaseData: PurchaseData) {
    class Builder {
        private var data: PurchaseData? = null
        fun setPurchaseData(data: PurchaseData) = apply { this.data = data }
        fun build() = ConsumeParams(data!!)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class AcknowledgeParams(val purchaseData: PurchaseData) {
    class Builder {
        private var data: PurchaseData? = null
        fun setPurchaseData(data: PurchaseData) = apply { this.data = data }
        fun build() = AcknowledgeParams(data!!)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class PurchaseFlowParams(val productId: String, val productType: String, val gameUserId: String?) {
    class Builder {
        private var id = ""
        private var type = ""
        private var gameUserId: String? = null
        fun setProductId(id: String) = apply { this.id = id }
        fun setProductType(type: String) = apply { this.type = type }
        fun setGameUserId(gameUserId: String?) = apply { this.gameUserId = gameUserId }
        fun build() = PurchaseFlowParams(id, type, gameUserId)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(iapResult: IapResult, purchases: MutableList<PurchaseData>?)
}

interface PurchaseClientStateListener {
    fun onSetupFinished(iapResult: IapResult)
    fun onServiceDisconnected()
}

fun interface StoreInfoListener {
    fun onStoreInfoResponse(iapResult: IapResult, storeCode: String?)
}

fun interface ProductDetailsListener {
    fun onProductDetailsResponse(iapResult: IapResult, productDetails: List<ProductDetail>)
}

fun interface ConsumeListener {
    fun onConsumeResponse(iapResult: IapResult, purchaseData: PurchaseData)
}

fun interface AcknowledgeListener {
    fun onAcknowledgeResponse(iapResult: IapResult, purchaseData: PurchaseData)
}

class PurchaseClient private constructor(private val listener: PurchasesUpdatedListener) {
    private val main = Handler(Looper.getMainLooper())

    var isReady = false
        private set

    fun startConnection(listener: PurchaseClientStateListener) {
        isReady = true
        main.post { listener.onSetupFinished(IapResult(RESULT_OK)) }
    }

    fun getStoreInfoAsync(listener: StoreInfoListener) {
        main.post { listener.onStoreInfoResponse(IapResult(RESULT_OK), storeCode) }
    }

    /**
     * Answers OK for any feature name, where the store's client can answer that a feature is not
     * supported.
     */
    fun isFeatureSupported(feature: String) = IapResult(RESULT_OK)

    fun queryProductDetailsAsync(params: ProductDetailsParams, listener: ProductDetailsListener) {
        val details = products().filter { it.getString("type") == params.productType && it.getString("productId") in params.productIdList }
        main.post { listener.onProductDetailsResponse(IapResult(RESULT_OK), details.map { ProductDetail(it) }) }
    }

    fun queryPurchasesAsync(productType: String, listener: QueryPurchasesListener) {
        val types = products().associate { it.getString("productId") to it.getString("type") }
        val found = owned.filter { types[it.productId] == productType }
        main.post { listener.onPurchasesResponse(IapResult(RESULT_OK), found.toMutableList()) }
    }

    fun launchPurchaseFlow(activity: Activity, params: PurchaseFlowParams): IapResult {
        val number = ++orders
        val purchase = PurchaseData(JSONObject()
            .put("productId", params.productId)
            .put("orderId", if (paid) "ONE.$number" else "")
            .put("packageName", activity.packageName)
            .put("purchaseToken", "token-$number")
            .put("purchaseState", if (paid) 0 else 2)
            .put("acknowledged", false)
            .toString(), "signature-$number")
        if (paid) owned.add(purchase)
        main.post { listener.onPurchasesUpdated(IapResult(RESULT_OK), mutableListOf(purchase)) }
        return IapResult(RESULT_OK)
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeListener) {
        val code = if (owned.removeAll { it.purchaseToken == params.purchaseData.purchaseToken }) RESULT_OK else RESULT_ITEM_NOT_OWNED
        main.post { listener.onConsumeResponse(IapResult(code), params.purchaseData) }
    }

    fun acknowledgeAsync(params: AcknowledgeParams, listener: AcknowledgeListener) {
        val index = owned.indexOfFirst { it.purchaseToken == params.purchaseData.purchaseToken }
        if (index >= 0) {
            owned[index] = owned[index].let { PurchaseData(JSONObject(it.originalJson).put("acknowledged", true).toString(), it.signature) }
        }
        main.post { listener.onAcknowledgeResponse(IapResult(if (index >= 0) RESULT_OK else RESULT_ITEM_NOT_OWNED), params.purchaseData) }
    }

    /**
     * The context is ignored here, while the store's client uses it to reach the store app's
     * service.
     */
    class Builder(context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = PurchaseClient(listener!!)
    }

    companion object {
        private const val RESULT_OK = 0
        private const val RESULT_ITEM_NOT_OWNED = 8

        /**
         * The store's catalogue: the products ONE store would know for this app.
         */
        val catalogue: JSONArray = JSONArray()
            .put(JSONObject("""{"productId":"gem_100","type":"inapp","title":"100 Gems","price":"₩1,200","priceAmountMicros":1200000000,"priceCurrencyCode":"KRW"}"""))
            .put(JSONObject("""{"productId":"vip_month","type":"subscription","title":"VIP","price":"₩5,500","priceAmountMicros":5500000000,"priceCurrencyCode":"KRW","subscriptionPeriod":"P1M","freeTrialPeriod":"P1W"}"""))

        /** The market code getStoreInfoAsync gives. */
        var storeCode = "MKT_ONE"

        /**
         * Whether the purchase flow ends paid. It stays false except in tests.
         */
        @Volatile
        var paid = false

        private val owned = java.util.concurrent.CopyOnWriteArrayList<PurchaseData>()
        private var orders = 0

        fun newBuilder(context: Context) = Builder(context)

        private fun products() = List(catalogue.length()) { catalogue.getJSONObject(it) }
    }
}
