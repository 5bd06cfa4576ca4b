/*
 * The Google Play store. Products are the platform's list merged with Play's details. A purchase
 * starts on the platform (a tid) and then in Play's flow; a paid purchase is verified by the
 * platform, then consumed (acknowledged, for subscriptions) and reported to the listeners, as the
 * delivery method says.
 */
package com.fenvozo.iap.google

import android.app.Activity
import android.util.Base64
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.fenvozo.auth.Auth
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.result.Result
import com.fenvozo.base.util.Utils
import com.fenvozo.iap.Optional
import com.fenvozo.iap.Product
import com.fenvozo.iap.ProductState
import com.fenvozo.iap.ProductType
import com.fenvozo.iap.PurchaseDetail
import com.fenvozo.iap.internal.DeliveryMethod
import com.fenvozo.iap.internal.Gateway
import com.fenvozo.iap.internal.IAP
import com.fenvozo.iap.internal.Ooap
import com.fenvozo.iap.internal.Receipt
import com.fenvozo.iap.internal.TransactionManager
import com.fenvozo.iap.internal.VerifyType
import com.fenvozo.iap.internal.fetchStoveProducts
import com.fenvozo.iap.internal.fetchVoidedPurchases
import com.fenvozo.iap.internal.getDefaultBody
import com.fenvozo.iap.internal.getDefaultHeader
import com.fenvozo.iap.internal.isKongError
import com.fenvozo.iap.internal.useCustomBillingGUID
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest

/**
 * Play results reach onPurchasesUpdated, because the billing client is built with this object as
 * its listener. The product list and the four detail maps are shared state: startPurchase reads
 * the Play details to launch a flow, findProduct reads products to tie a purchase to a Product,
 * and consumePurchase reads the subscription maps to choose between acknowledging and consuming. A
 * tid flows through transactionManager: it is saved when the platform starts a purchase, read
 * during verification and dropped after a successful consume.
 */
class Google(private val activity: Activity) : IAP, PurchasesUpdatedListener {
    /**
     * PurchaseStartCallback builds its trace name from this tag.
     */
    internal val logTag = "Google"
    /**
     * Only setCustomBillingGUID sets this. In custom GUID mode it replaces the member number as
     * the user id, and checkReady fails with 40009 while it is null or empty.
     */
    private var customBillingGuid: String? = null

    // The manifest meta-data takes precedence over the constants value; ALL when neither names one.
    private val deliveryMethod = DeliveryMethod.from(
        Utils.getStringFromMetaData(activity, "com.fenvozo.iap.delivery_method") ?: Constants["iap_delivery_method", ""]
    ) ?: DeliveryMethod.ALL
    /**
     * A set, so adding the same function object twice keeps one entry. setListener stores a new
     * wrapping lambda, while addListener and removeListener use the function as given. checkReady
     * requires at least one entry.
     */
    internal val purchaseListeners = mutableSetOf<(Result, Product?, PurchaseDetail?) -> Unit>()
    /**
     * enablePendingPurchases lets pending purchases arrive, and onPurchasesUpdated reports them as
     * Waiting.
     */
    internal val billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build()
    /**
     * Keeps the platform's tid per Play product id.
     */
    internal val transactionManager = TransactionManager(activity, Market)
    /**
     * findProduct searches this list; while it is empty, every purchase has no Product and the
     * receipt falls back to inapp, an empty currency and price, and 0.0.
     */
    internal var products: List<Product> = emptyList()

    // The platform's product JSON, keyed by the market's product id.
    internal var inAppJsonDetails: Map<String, JSONObject> = emptyMap()
    /**
     * A product id found in either subscription map is acknowledged rather than consumed.
     */
    internal var subsJsonDetails: Map<String, JSONObject> = emptyMap()
    /**
     * startPurchase needs an entry here, or in subsSkuDetails for subscriptions, before it can
     * launch a purchase.
     */
    internal var inAppSkuDetails: Map<String, SkuDetails> = emptyMap()
    internal var subsSkuDetails: Map<String, SkuDetails> = emptyMap()

    /**
     * This must come before purchases in custom GUID mode; without it checkReady answers 40009.
     */
    override fun setCustomBillingGUID(guid: String) {
        if (!useCustomBillingGUID(this)) {
            // Calling this while custom GUID mode is off throws instead of reporting a Result.
            throw UnsupportedOperationException("Custom billing guid is not enabled")
        }
        customBillingGuid = guid
    }

    override fun initialize(listener: (Result) -> Unit) {
        // Without an access token the client never connects, and the listener gets the
        // unauthorized result on the UI thread.
        if (Auth.accessToken == null) {
            return ThreadHelper.runOnUiThread(UnauthorizedResultCallback(listener))
        }
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Any response code other than OK reaches the listener through
                // InitializeErrorCallback.
                val ok = billingResult.responseCode == BillingClient.BillingResponseCode.OK
                ThreadHelper.runOnUiThread(if (ok) SuccessResultCallback(listener) else InitializeErrorCallback(billingResult, listener))
            }

            // No reconnect is attempted here; after a disconnect, checkReady keeps answering 40007
            // for as long as billingClient.isReady is false.
            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * The listener is called on the UI thread.
     */
    override fun setListener(listener: (Result?, Product?, PurchaseDetail?) -> Unit) {
        // The wrapper hops to the UI thread, whereas functions added through addListener run on
        // whatever thread notifyListeners is called from.
        purchaseListeners.add { result, product, detail -> ThreadHelper.runOnUiThread(PurchaseResultCallback(listener, result, product, detail)) }
    }

    override fun addListener(listener: (Result?, Product?, PurchaseDetail?) -> Unit) {
        purchaseListeners.add(listener)
    }

    override fun removeListener(listener: (Result?, Product?, PurchaseDetail?) -> Unit) {
        purchaseListeners.remove(listener)
    }

    override fun fetchProducts(listener: (Result, List<Product>) -> Unit) {
        // If the checks fail, the listener gets the error and an empty list, and no network call
        // is made.
        val result = checkReady()
        if (!result.isSuccessful) {
            return ThreadHelper.runOnUiThread(EmptyProductsCallback(listener, result))
        }
        // ProductLoadCallback receives the platform's list and, judging by the loaders below,
        // fills in Play's details.
        fetchStoveProducts(this, activity, Market, null, null, ProductLoadCallback(this, listener))
    }

    internal fun loadInAppProducts(products: List<Product>, callback: (Result, List<Product>) -> Unit) {
        // Only inapp ids are queried, so a subscription in the list never gets inapp details.
        val ids = products.filter { it.type == ProductType.inapp }.map { it.productIdentifier }
        querySkuDetails(ProductType.inapp, ids) { purchases, details -> InAppDetailsHandler(ids, this, callback, purchases)(details) }
    }

    internal fun loadSubscriptions(products: List<Product>, callback: (Result, List<Product>) -> Unit) {
        val ids = products.filter { it.type == ProductType.subs }.map { it.productIdentifier }
        querySkuDetails(ProductType.subs, ids) { purchases, details -> SubsDetailsHandler(ids, this, callback, purchases)(details) }
    }

    /**
     * Play's details of `ids`, with the purchases of that type keyed by product id (for their
     * state). A failed query gives no details.
     */
    private fun querySkuDetails(type: ProductType, ids: List<String>, handler: (Map<String, Purchase>, List<SkuDetails>) -> Unit) {
        // Purchases are queried before details, and the BillingResults of both calls are ignored.
        // A purchase is keyed by its first product id; if two purchases share that id, associateBy
        // keeps the later one.
        billingClient.queryPurchasesAsync(skuType(type)) { _, purchases ->
            val params = SkuDetailsParams.newBuilder().setSkusList(ids).setType(skuType(type)).build()
            billingClient.querySkuDetailsAsync(params) { _, details ->
                handler(purchases.associateBy { it.products[0] }, details.orEmpty())
            }
        }
    }

    override fun startPurchase(activity: Activity, product: Product, listener: (Result?) -> Unit) {
        startPurchase(activity, product, null, null, listener)
    }

    /**
     * Needs products fetched first (their Play details); a product the user owns already gives
     * 40006 until a flush delivers it.
     */
    override fun startPurchase(activity: Activity, product: Product, serviceOrderId: String?, optional: Optional?, listener: (Result?) -> Unit) {
        val ready = checkReady()
        // The map is chosen by product.type, so a subs product looked up in the inapp map would be
        // missing.
        val skuDetails = (if (product.type == ProductType.inapp) inAppSkuDetails else subsSkuDetails)[product.productIdentifier]
        val userId = getUserUniqueId()
        // The checks run in order: readiness, Play details (40004), then user id. For example, a
        // product that was never fetched while the store is not ready gets the checkReady error,
        // not 40004.
        when {
            !ready.isSuccessful -> listener(ready)
            skuDetails == null -> listener(Result(Domain, 40004, "InvalidProduct"))
            userId == null -> listener(Auth.unauthorizedErrorResult)
            else -> billingClient.queryPurchasesAsync(skuType(product.type)) { _, purchases ->
                if (purchases.any { product.productIdentifier in it.products }) {
                    return@queryPurchasesAsync listener(Result(Domain, 40006, "PurchasedNeedFlush"))
                }
                // Both ids go to the platform: stoveProductId as product_id, and the type name
                // upper-cased as pay_type_code (inapp becomes INAPP). Null options are passed to
                // put as they are.
                val body = getDefaultBody(this, Market, userId, deliveryMethod)
                    .put("product_id", product.stoveProductId)
                    .put("pay_type_code", product.type.name.uppercase())
                    .put("currency_on_market", product.priceCurrencyCode)
                    .put("price_on_market", product.priceAmountMicros)
                    .put("title_on_market", product.localizedTitle)
                    .put("market_price", product.price)
                    .put("service_order_id", serviceOrderId)
                    .put("price_limit_code", optional?.userLimitCode)
                    .put("reserved", optional?.reserved)
                // If the platform succeeds, PurchaseStartCallback saves the tid and launches
                // Play's flow; otherwise the listener gets the platform's result.
                Gateway.initialize(activity, getDefaultHeader(this, activity), body, PurchaseStartCallback(this, product, activity, userId, listener, skuDetails))
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            // An OK code with a null list does nothing.
            BillingClient.BillingResponseCode.OK -> purchases?.forEach {
                if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    handlePurchase(it, VerifyType.active)
                } else {
                    // Any non-PURCHASED state (pending, for example) is reported as Waiting with
                    // the saved tid; the purchase is not verified and not consumed.
                    val tid = transactionManager.getTransactionId(activity, it.products[0])
                    notifyListeners(Result(Domain, 40001, "Waiting"), findProduct(it), PurchaseDetail(tid, it.orderId, null))
                }
            }
            // Cancels and errors carry no product or detail.
            BillingClient.BillingResponseCode.USER_CANCELED -> notifyListeners(Result.canceledResult, null, null)
            else -> notifyListeners(marketError(billingResult), null, null)
        }
    }

    /**
     * Delivers the paid purchases the user owns and that were not delivered yet; false when the
     * store is not ready (see checkReady).
     */
    override fun flush(): Boolean {
        // The method returns false only when the checks fail; otherwise it returns true before
        // either query answers.
        if (!checkReady().isSuccessful) {
            return false
        }
        // Both inapp and subs are queried, and each answer is processed on the default thread from
        // a copy of the list.
        for (type in ProductType.values()) {
            billingClient.queryPurchasesAsync(skuType(type)) { _, purchases ->
                ThreadHelper.runOnDefaultThread(ProcessPurchasesTask(this, HashSet(purchases)))
            }
        }
        return true
    }

    internal fun processPurchases(purchases: HashSet<Purchase>) {
        // Consumed inapp purchases are no longer owned, and acknowledged subscriptions are skipped
        // here. Pending purchases wait for a later flush.
        purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.isAcknowledged }
            .forEach { handlePurchase(it, VerifyType.delay) }
    }

    /**
     * Has the platform verify the purchase. With delivery ONLY the game consumes it (see consume),
     * unless a flush found it and the platform failed; otherwise it is consumed unless the
     * verification failed for a purchase just made, at the gateway or in the network.
     */
    private fun handlePurchase(purchase: Purchase, type: VerifyType) {
        // Without a user id the purchase is left untouched and no listener is told.
        val userId = getUserUniqueId() ?: return
        val product = findProduct(purchase)
        val sku = purchase.products[0]
        val tid = transactionManager.getTransactionId(activity, sku)
        // NO_WRAP keeps the Base64 receipt on one line.
        val encoded = Base64.encodeToString(purchase.originalJson.toByteArray(), Base64.NO_WRAP)
        val receipt = Receipt(
            purchase.packageName, tid, sku, product?.type?.name ?: ProductType.inapp.name, product?.priceCurrencyCode ?: "",
            product?.priceAmountMicros ?: 0.0, purchase.orderId ?: "", encoded, purchase.signature, product?.price ?: ""
        )
        val body = getDefaultBody(this, Market, userId, deliveryMethod)
            .put("market_service_id", receipt.serviceId)
            .put("purchase_data", receipt.toPurchaseData().put("ooap_type", Ooap.OoapType.NO.name))
        Gateway.verify(activity, type, receipt, getDefaultHeader(this, activity), body) { result, response, gatewayTid, additionalInfo ->
            val flushed = type == VerifyType.delay
            // With ONLY, a purchase from the flow is always just reported for the game to consume.
            // A flushed one is consumed only when the platform answers with a server error.
            val notifyOnly = if (deliveryMethod == DeliveryMethod.ONLY) {
                !flushed || !result.isServerError
            } else {
                // For other methods, success always consumes. A failure is only reported (and the
                // purchase kept) when it is a Kong error, comes from the flow, or has the network
                // domain. For example, a flushed purchase failing with some other server result is
                // still consumed.
                !result.isSuccessful && (isKongError(this, result, response) || !flushed || result.domain == "com.fenvozo.base.network")
            }
            if (notifyOnly) {
                // The gateway's tid takes precedence over the saved one.
                notifyListeners(result, product, PurchaseDetail(gatewayTid ?: tid, purchase.orderId, additionalInfo))
            } else {
                // Listeners hear the verification result only after the consume or acknowledge
                // answers.
                consumePurchase(purchase, PurchaseListenerNotifier(product, this, result, gatewayTid, tid, purchase, additionalInfo))
            }
        }
    }

    /**
     * Subscriptions are acknowledged, other products consumed; the tid is dropped once that
     * succeeds.
     */
    private fun consumePurchase(purchase: Purchase, listener: (BillingResult) -> Unit) {
        // Only the first product id is used for the tid and for the subscription check.
        val sku = purchase.products[0]
        val done = { billingResult: BillingResult ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // On failure the tid stays stored, so a later verification still finds it.
                transactionManager.removeTransactionInfo(activity, sku)
            }
            listener(billingResult)
        }
        // An id missing from both subscription maps is consumed as a one-time product.
        if (subsSkuDetails.containsKey(sku) || subsJsonDetails.containsKey(sku)) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { done(it) }
        } else {
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { billingResult, _ -> done(billingResult) }
        }
    }

    /**
     * Only with delivery method ONLY, where the game consumes what it delivered.
     */
    override fun consume(product: Product, listener: (Result) -> Unit) {
        val ready = checkReady()
        if (!ready.isSuccessful) {
            return listener(ready)
        }
        // 40005 comes after the readiness check, so an unready store reports its own error first.
        if (deliveryMethod != DeliveryMethod.ONLY) {
            return listener(Result(Domain, 40005, "NotSupportedAPI"))
        }
        // This only finds a purchase Play still lists as owned; one that has already been consumed
        // gives 40004.
        billingClient.queryPurchasesAsync(skuType(product.type)) { _, purchases ->
            val purchase = purchases.find { product.productIdentifier in it.products }
                ?: return@queryPurchasesAsync listener(Result(Domain, 40004, "InvalidProduct"))
            consumePurchase(purchase) {
                listener(if (it.responseCode == BillingClient.BillingResponseCode.OK) Result.successResult else marketError(it))
            }
        }
    }

    override fun fetchVoidedPurchases(listener: (Result, JSONArray) -> Unit) {
        // This delegates to the package-level function of the same name, passing this store.
        fetchVoidedPurchases(this, activity, listener)
    }

    /**
     * Succeeds at once when nothing is voided; otherwise the repayment page answers.
     */
    override fun handleVoidedPurchases(activity: Activity, listener: (Result) -> Unit) {
        // The repayment flow runs with the activity passed in, not the one this store was built
        // with.
        fetchVoidedPurchases(this, activity, VoidedPurchasesCallback(activity, this, listener))
    }

    /**
     * For example, no purchase gives Available, a pending purchase gives Waiting, an acknowledged
     * subscription gives Available again, and an owned inapp or unacknowledged subscription gives
     * Purchased.
     */
    internal fun getProductState(type: ProductType, purchase: Purchase?): ProductState = when {
        purchase == null -> ProductState.Available
        purchase.purchaseState == Purchase.PurchaseState.PENDING -> ProductState.Waiting
        type == ProductType.subs && purchase.isAcknowledged -> ProductState.Available
        else -> ProductState.Purchased
    }

    /**
     * stoveProduct is the platform's product JSON (see makeStoveProduct).
     */
    internal fun mergeProduct(type: ProductType, state: ProductState, skuDetails: SkuDetails, stoveProduct: JSONObject): Product =
        makeStoveProduct(type, skuDetails.sku, stoveProduct).copy(
            localizedTitle = skuDetails.title,
            localizedDescription = skuDetails.description,
            price = skuDetails.price,
            priceCurrencyCode = skuDetails.priceCurrencyCode,
            priceAmountMicros = skuDetails.priceAmountMicros.toDouble(),
            state = state,
            subscriptionPeriod = skuDetails.subscriptionPeriod,
            freeTrialPeriods = listOf(skuDetails.freeTrialPeriod).filter { it.isNotEmpty() }
        )

    /**
     * A one-way hash (SHA-256, hex) of the value, so Play gets ids that do not reveal the user's.
     */
    internal fun hashId(value: String): String? =
        MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * A copy carries the purchase's state; the stored list keeps its own states.
     */
    private fun findProduct(purchase: Purchase): Product? =
        products.find { it.productIdentifier in purchase.products }?.let { it.copy(state = getProductState(it.type, purchase)) }

    /**
     * Listeners are called in turn on the current thread.
     */
    private fun notifyListeners(result: Result, product: Product?, detail: PurchaseDetail?) {
        purchaseListeners.forEach { it(result, product, detail) }
    }

    /**
     * In custom GUID mode this is null until setCustomBillingGUID runs; otherwise it is the member
     * number as text, or null without a token or user.
     */
    private fun getUserUniqueId(): String? =
        if (useCustomBillingGUID(this)) customBillingGuid else Auth.accessToken?.user?.memberNumber?.toString()

    /**
     * The order of the checks sets which error wins.
     */
    private fun checkReady(): Result = when {
        // For example, with no token and a disconnected client, the unauthorized result wins over
        // 40007.
        Auth.accessToken == null -> Auth.unauthorizedErrorResult
        !billingClient.isReady -> Result(Domain, 40007, "NotInitialized")
        purchaseListeners.isEmpty() -> Result(Domain, 40008, "ListenerError")
        useCustomBillingGUID(this) && customBillingGuid.isNullOrEmpty() -> Result(Domain, 40009, "InvalidUser")
        else -> Result.successResult
    }

    /**
     * Play's type strings come from the two ProductType constants.
     */
    private fun skuType(type: ProductType) = if (type == ProductType.inapp) BillingClient.SkuType.INAPP else BillingClient.SkuType.SUBS

    /**
     * The response code is sent as text together with Play's debug message.
     */
    internal fun marketError(billingResult: BillingResult) = Result(
        Domain, 40002, "MarketError",
        mapOf("responseCode" to billingResult.responseCode.toString(), "debugMessage" to billingResult.debugMessage)
    )

    companion object {
        // This is the domain of every 4000x result built here.
        private const val Domain = "com.fenvozo.iap"
        // This market name is sent to the platform and given to TransactionManager.
        private const val Market = "GOOGLE_PLAY"

        /**
         * The store and the caller of the repayment page that is open.
         */
        var iap: IAP? = null
        var handleVoidedPurchasesListener: ((Result) -> Unit)? = null

        /**
         * Ends the repayment page's handleVoidedPurchases with the result (once).
         */
        fun finishHandleVoidedPurchases(result: Result) = HandleVoidedPurchasesAction(result)
    }
}
