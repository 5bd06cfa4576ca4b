/*
 * Connects a store billing client (PurchaseClient) to the IAP interface, the STOVE Gateway server
 * and a local TransactionManager. initialize opens the client connection, and onSetupFinished and
 * onStoreInfoReceived then save the store code and set initialized. checkReady gates purchases,
 * consumes, product fetches and flushes on a login token, that flag, at least one purchase
 * listener and, when enabled, a custom billing GUID. A purchase starts in startPurchaseInternal
 * with a store-side duplicate check and Gateway.initialize. The store reports it back through
 * onPurchasesUpdated into handlePurchase, where Gateway.verify's result decides whether listeners
 * are told at once or only after consumePurchase consumes or acknowledges it. The internal product
 * lists and detail maps are read to rebuild Product values for incoming purchases.
 */
package com.fenvozo.iap.onestore

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.Base64
import com.lanrania.sdk.iap.AcknowledgeParams
import com.lanrania.sdk.iap.ConsumeParams
import com.lanrania.sdk.iap.IapResult
import com.lanrania.sdk.iap.ProductDetail
import com.lanrania.sdk.iap.ProductDetailsParams
import com.lanrania.sdk.iap.PurchaseClient
import com.lanrania.sdk.iap.PurchaseClientStateListener
import com.lanrania.sdk.iap.PurchaseData
import com.lanrania.sdk.iap.PurchasesUpdatedListener
import com.fenvozo.auth.Auth
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.localization.Language
import com.fenvozo.base.localization.Localization
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.LogTag
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.network.Response
import com.fenvozo.base.result.Result
import com.fenvozo.base.util.Utils
import com.fenvozo.iap.Optional
import com.fenvozo.iap.Product
import com.fenvozo.iap.ProductState
import com.fenvozo.iap.ProductType
import com.fenvozo.iap.PurchaseDetail
import com.fenvozo.iap.google.VoidedPurchasesCallback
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
import com.fenvozo.log.Log
import com.fenvozo.log.LogEvent
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

internal class OneStore(gameActivity: Activity) : IAP,
	PurchasesUpdatedListener, PurchaseClientStateListener {
	/**
	 * Prefix for every Logger.trace name in this class, so traces read as "OneStore.method".
	 */
	internal val logTag = "OneStore"

	private val activity: Activity
	/**
	 * Set only through setCustomBillingGUID; when the custom GUID mode is on, it replaces the
	 * member number as the user id sent to the Gateway.
	 */
	private var customBillingGuid: String? = null
	/**
	 * Holds the pending initialize callback until setup ends. Every path that answers it clears it
	 * first, so each stored listener is answered at most once.
	 */
	private var initListener: ((Result) -> Unit)? = null
	/**
	 * Becomes true only after the store info query succeeds, not when the connection opens;
	 * checkReady returns 40007 until then.
	 */
	private var initialized = false
	/**
	 * Store code from getStoreInfoAsync, sent as one_market_code with each verified purchase, or
	 * as an empty string while still null.
	 */
	private var storeCode: String? = null
	// The manifest meta-data takes precedence over the constants value
	private val deliveryMethod: DeliveryMethod = run {
		// Either an empty value or one DeliveryMethod.from cannot map gives ALL. Only ONLY enables
		// consume() and changes how handlePurchase notifies.
		val value = Utils.getStringFromMetaData(gameActivity.applicationContext, "com.fenvozo.iap.delivery_method")
			?: Constants.get("iap_delivery_method", "")
		if (value.isNotEmpty()) {
			DeliveryMethod.from(value) ?: DeliveryMethod.ALL
		} else {
			DeliveryMethod.ALL
		}
	}
	/**
	 * Every purchase outcome, including waiting, canceled and market errors, is broadcast to each
	 * entry. checkReady refuses work while the set is empty.
	 */
	internal val purchaseListeners: MutableSet<(Result, Product?, PurchaseDetail?) -> Unit>
	internal val purchaseClient: PurchaseClient
	internal val transactionManager: TransactionManager
	/**
	 * Keyed by market product id; mergeProduct reads the STOVE product_id from these.
	 * consumePurchase treats an id found in subsJsonMap as a subscription.
	 */
	internal var inappJsonMap: Map<String, JSONObject> = mutableMapOf()
	internal var subsJsonMap: Map<String, JSONObject> = mutableMapOf()
	/**
	 * Detail lookups by market product id; startPurchaseInternal rejects a product with 40004 when
	 * its id is missing from the map for its type.
	 */
	internal var inappDetails: Map<String, ProductDetail> = mutableMapOf()
	internal var subsDetails: Map<String, ProductDetail> = mutableMapOf()
	/**
	 * Product list that findProductForPurchase searches to attach a Product to an incoming
	 * purchase. A purchase whose id is absent gets a null product.
	 */
	internal var products: List<Product> = emptyList()

	init {
		purchaseListeners = mutableSetOf()

		activity = gameActivity

		// The store name given here scopes the saved transaction ids that getTransactionId and
		// removeTransactionInfo later read and clear by product id.
		transactionManager = TransactionManager(gameActivity, "ONE_STORE")

		// This object is the PurchasesUpdatedListener, so every purchase result from the store
		// arrives in onPurchasesUpdated.
		purchaseClient = PurchaseClient.newBuilder(gameActivity)
			.setListener(this)
			.build()
	}

	override fun setListener(listener: (Result?, Product?, PurchaseDetail?) -> Unit) {
		Logger.trace(LogLevel.INFO, "${logTag}.setListener", logTagList(LogTag.CALL))

		// Wraps the caller's listener so every purchase event is logged and then handed to
		// ThreadHelper.runOnUiThread. Each call adds a new wrapper, so registering twice produces
		// two deliveries.
		val listenerWrapper = { result: Result, product: Product?, detail: PurchaseDetail? ->
			addLogEvent(activity.applicationContext, "IAP.setListener", result, product, detail)
			Logger.trace(LogLevel.INFO, "${logTag}.setListener", logTagList(LogTag.CALLBACK), mapOf(
				"result" to result.toJSONObject(),
				"product" to product?.toJSONObject(),
				"purchase_detail" to detail?.toJSONObject())
			)

			ThreadHelper.runOnUiThread(PurchaseDetailDispatch(listener, result, product, detail))
		}
		purchaseListeners.add(listenerWrapper)
	}

	override fun addListener(listener: (Result?, Product?, PurchaseDetail?) -> Unit) {
		// Unlike setListener, the listener is stored as given, with no logging and no thread hop,
		// so it runs on whatever thread raises the event.
		purchaseListeners.add(listener)
	}

	/**
	 * Removal matches by reference, so it works for listeners passed to addListener but cannot
	 * find the wrapper that setListener created.
	 */
	override fun removeListener(listener: (Result?, Product?, PurchaseDetail?) -> Unit) {
		purchaseListeners.remove(listener)
	}

	override fun initialize(listener: (Result) -> Unit) {
		Logger.trace(LogLevel.INFO, "$logTag.initialize", logTagList(LogTag.CALL))

		val listenerWrapper = { result: Result ->
			Logger.trace(LogLevel.INFO, "$logTag.initialize", logTagList(LogTag.CALLBACK), mapOf("result" to result.toJSONObject()))

			addLogEvent(activity.applicationContext, "IAP.initialize", result)

			ThreadHelper.runOnUiThread(InitializeResultDispatch(listener, result))
		}

		// No token means an unauthorized answer at once, without touching the store connection.
		if (Auth.accessToken == null) {
			ThreadHelper.runOnUiThread(UnauthorizedErrorDispatch(listenerWrapper))
		} else if (purchaseClient.isReady && initialized) {
			// Already connected and store info loaded: answers success without reconnecting.
			ThreadHelper.runOnUiThread(SuccessResultDispatch(listenerWrapper))
		} else {
			// A second call made before setup finishes replaces this listener, so only the latest
			// caller gets the setup result.
			initListener = listenerWrapper
			purchaseClient.startConnection(this)
		}
	}

	override fun consume(product: Product, listener: (Result) -> Unit) {
		val param = mapOf("product" to product.toJSONObject())
		Logger.trace(LogLevel.INFO, "$logTag.consume", logTagList(LogTag.CALL), param)

		val callback = { result: Result ->
			Logger.trace(LogLevel.INFO, "$logTag.consume", logTagList(LogTag.CALLBACK), mapOf("result" to result.toJSONObject()))

			addLogEvent(activity.applicationContext, "IAP.consume", result)

			ThreadHelper.runOnUiThread(ResultDispatcher(listener, result))
		}

		// consumeProduct runs the readiness and delivery checks; the callback only logs and
		// reposts the result.
		consumeProduct(product, callback)
	}

	override fun startPurchase(activity: Activity, product: Product, listener: (Result?) -> Unit) {
		val param = mapOf("activity" to activity, "product" to product.toJSONObject())
		Logger.trace(LogLevel.INFO, "$logTag.startPurchase", logTagList(LogTag.CALL), param)

		val callback = { result: Result ->
			addLogEvent(this.activity.applicationContext, "IAP.startPurchase", result)
			Logger.trace(LogLevel.INFO, "$logTag.startPurchase", logTagList(LogTag.CALLBACK), mapOf("result" to result.toJSONObject()))

			ThreadHelper.runOnUiThread(ResultDispatch(listener, result))
		}

		// Same flow as the overload below, with no service order id and no optional fields in the
		// Gateway body.
		startPurchaseInternal(activity, product, null, null, callback)
	}

	override fun startPurchase(activity: Activity,
							   product: Product,
							   serviceOrderId: String?,
							   optional: Optional?, listener: (Result?) -> Unit) {
		val param = mapOf("activity" to activity, "product" to product.toJSONObject(), "service_order_id" to serviceOrderId, "optional" to optional?.toJSONObject())
		Logger.trace(LogLevel.INFO, "$logTag.startPurchase", logTagList(LogTag.CALL), param)

		val callback = { result: Result ->
			Logger.trace(LogLevel.INFO, "$logTag.startPurchase", logTagList(LogTag.CALLBACK), mapOf("result" to result.toJSONObject()))

			addLogEvent(this.activity.applicationContext, "IAP.startPurchase", result)

			ThreadHelper.runOnUiThread(ResultForwarder(listener, result))
		}

		startPurchaseInternal(activity, product, serviceOrderId, optional, callback)
	}

	override fun fetchVoidedPurchases(listener: (Result, JSONArray) -> Unit) {
		Logger.trace(LogLevel.INFO, "$logTag.fetchVoidedPurchases", logTagList(LogTag.CALL))

		val onFetched = { result: Result, jsonArray: JSONArray ->
			Logger.trace(LogLevel.INFO, "$logTag.fetchVoidedPurchases", logTagList(LogTag.CALLBACK), mapOf(
				"result" to result.toJSONObject(),
				"voided_purchases_list" to jsonArray)
			)

			addLogEvent(activity.applicationContext, "IAP.fetchVoidedPurchases", result)

			ThreadHelper.runOnUiThread(InvokeJsonCallback(listener, result, jsonArray))
		}

		// Calls the top-level fetchVoidedPurchases helper with this store; the method name
		// resolves to that helper because its argument list differs.
		fetchVoidedPurchases(this, activity, onFetched)
	}

	override fun fetchProducts(listener: (Result, List<Product>) -> Unit) {
		Logger.trace(LogLevel.INFO, "$logTag.fetchProducts", logTagList(LogTag.CALL))

		// Logs only type, state and both ids per product to keep traces short, while the listener
		// still receives the full Product list.
		val onFetched = { result: Result, products: List<Product> ->
			val jsonArray = mutableListOf<JSONObject>()

			products.forEach {
				val jsonObject = JSONObject()
				jsonObject.putIgnoreException("type", it.type.name)
				jsonObject.putIgnoreException("state", it.state.name)
				jsonObject.putIgnoreException("product_id", it.productIdentifier)
				jsonObject.putIgnoreException("stove_product_id", it.stoveProductId)

				jsonArray.add(jsonObject)
			}

			Logger.trace(LogLevel.INFO, "$logTag.fetchProducts", logTagList(LogTag.CALLBACK), mapOf(
				"result" to result.toJSONObject(),
				"products" to JSONArray(jsonArray)
			))

			addLogEvent(activity.applicationContext, "IAP.fetchProducts", result)

			ThreadHelper.runOnUiThread(ResultListDispatcher(listener, result, products))
		}

		// On any readiness failure the listener gets that result and an empty list, and no network
		// call is made.
		val result = checkReady()
		if (result.isSuccessful) {
			fetchStoveProducts(this, activity, "ONE_STORE", null, null,
				ProductsFetchedHandler(this, onFetched)
			)
		} else {
			onFetched(result, emptyList())
		}
	}

	override fun flush(): Boolean {
		val result = checkReady()
		if (result.isSuccessful) {
			// Only in-app purchases are queried here; the result goes to InAppQueryHandler. A true
			// return means the query started, not that any purchase was settled.
			queryPurchases("inapp",
				InAppQueryHandler(this)
			)
			addLogEvent(activity.applicationContext, "IAP.flush")
			return true
		}
		return false
	}

	override fun handleVoidedPurchases(activity: Activity, listener: (Result) -> Unit) {
		Logger.trace(LogLevel.INFO, "$logTag.handleVoidedPurchases", logTagList(LogTag.CALL), mapOf("activity" to activity))

		val onFetched = { result: Result ->
			addLogEvent(this.activity.applicationContext, "IAP.handleVoidedPurchases", result)

			Logger.trace(LogLevel.INFO, "$logTag.handleVoidedPurchases", logTagList(LogTag.CALLBACK), mapOf(
				"result" to result.toJSONObject())
			)

			ThreadHelper.runOnUiThread(VoidedPurchasesResultDispatch(listener, result))
		}

		// VoidedPurchasesCallback gets the activity passed to this call, while the fetch helper is
		// also given it; onFetched reduces the outcome to a single Result.
		fetchVoidedPurchases(this, activity, VoidedPurchasesCallback(activity, this, onFetched))
	}

	override fun setCustomBillingGUID(guid: String) {
		Logger.trace(LogLevel.INFO, "$logTag.setCustomBillingGUID", logTagList(LogTag.CALL), mapOf("guid" to guid))

		addLogEvent(activity.applicationContext, "IAP.setCustomBillingGUID")

		// The GUID is stored only when custom GUID mode is enabled; otherwise this throws, so
		// callers must enable that mode first.
		if (useCustomBillingGUID(this)) {
			customBillingGuid = guid
		} else {
			throw UnsupportedOperationException("Custom billing guid is not enabled!! check api [enableCustomBillingGUID]")
		}
	}

	override fun onPurchasesUpdated(iapResult: IapResult, purchases: MutableList<PurchaseData>?) {
		Logger.trace(LogLevel.INFO, "$logTag.onPurchasesUpdated", logTagList(LogTag.CALL), mapOf(
			"response_code" to iapResult.responseCode,
			"message" to iapResult.message,
			"purchases" to JSONArray(purchases?.map { it.toString() }))
		)

		// Response code 0 carries purchases, 1 maps to a cancel result, and every other code
		// becomes market error 40002 with the store's code and message.
		when (iapResult.responseCode) {
			0 -> if (purchases != null) {
				for (purchase in purchases) {
					val productId: String = purchase.productId
					val transactionId: String? = transactionManager.getTransactionId(activity.applicationContext, productId)

					// Only state 0 goes to the Gateway, with verify false (VerifyType.active).
					// Other states are reported as 40001 Waiting, with the saved transaction id
					// and the order id.
					if (purchase.purchaseState == 0) {
						handlePurchase(purchase, transactionId, Ooap.OoapType.NO, verify = false)
					} else {
						val product = findProductForPurchase(purchase)
						val result = Result("com.fenvozo.iap", 40001, "Waiting")
						for (listener in purchaseListeners) {
							listener(result, product, PurchaseDetail(transactionId, purchase.orderId, null))
						}
					}
				}
			}
			// A cancel carries no product or detail, so listeners cannot tell which product was
			// canceled.
			1 -> for (listener in purchaseListeners) {
				listener(Result.canceledResult, null, null)
			}
			else -> for (listener in purchaseListeners) {
				listener(createMarketError(40002, "MarketError", iapResult), null, null)
			}
		}
	}

	override fun onSetupFinished(iapResult: IapResult) {
		Logger.trace(LogLevel.INFO, "$logTag.onSetupFinished", logTagList(LogTag.CALL), mapOf(
			"response_code" to iapResult.responseCode,
			"message" to iapResult.message)
		)

		if (iapResult.isSuccess) {
			// Connection success alone does not finish initialize; the store code must also load,
			// so completion moves to onStoreInfoReceived.
			purchaseClient.getStoreInfoAsync { storeResult: IapResult, storeCodeParam: String? -> onStoreInfoReceived(storeCodeParam, storeResult) }
		} else {
			// Copy and clear before posting, so a repeated setup callback cannot answer the same
			// listener twice.
			val listener = initListener
			if (listener != null) {
				initListener = null
				ThreadHelper.runOnUiThread {
					listener(
						createMarketError(
							40003,
							"InitializeError",
							iapResult
						)
					)
				}
			}
		}
	}

	private fun onStoreInfoReceived(storeCodeParam: String?,
									iapResult: IapResult) {
		Logger.trace(LogLevel.INFO, "$logTag.onSetupFinished", logTagList(LogTag.CALLBACK, "purchaseClient.getStoreInfoAsync"), mapOf(
			"response_code" to iapResult.responseCode,
			"message" to iapResult.message,
			"store_code" to storeCodeParam)
		)

		// Unlike the failure branch, the listener is called directly, because the initialize
		// wrapper already reposts through ThreadHelper.runOnUiThread.
		if (iapResult.isSuccess) {
			storeCode = storeCodeParam
			initialized = true
			val listener = initListener
			if (listener != null) {
				initListener = null
				listener(Result.successResult)
			}
		} else {
			val currentListener = initListener
			if (currentListener != null) {
				initListener = null
				ThreadHelper.runOnUiThread {
					currentListener(
						createMarketError(
							40003,
							"InitializeError",
							iapResult
						)
					)
				}
			}
		}
	}

	override fun onServiceDisconnected() {
		Logger.trace(LogLevel.ERROR, "$logTag.onServiceDisconnected")

		// Reconnects with no initListener set, so a later successful setup only refreshes
		// storeCode and initialized, without answering any caller.
		if (!purchaseClient.isReady) {
			Logger.trace(null, "$logTag.connectToOneStore", null, mapOf("is_ready" to purchaseClient.isReady))
			purchaseClient.startConnection(this)
		}
	}

	internal fun isSubscriptionSupported(): Boolean {
		val featureSupported = purchaseClient.isFeatureSupported("subscriptions")
		// Only response code 0 counts as supported; anything else is traced with the full result
		// text and returns false.
		if (featureSupported.responseCode == 0) {
			return true
		}
		Logger.trace(LogLevel.ERROR, "$logTag.isSubscriptionSupported", null, mapOf("result_string" to featureSupported.toString()))
		return false
	}

	/**
	 * Checks run in a fixed order and the first failure wins. For example, with no token and zero
	 * listeners the caller sees the unauthorized result, not 40008.
	 */
	private fun checkReady(): Result {
		if (Auth.accessToken == null) {
			return Auth.unauthorizedErrorResult
		}

		if (!initialized) {
			return Result("com.fenvozo.iap", 40007, "NotInitialized")
		}

		if (purchaseListeners.size == 0) {
			return Result("com.fenvozo.iap", 40008, "ListenerError")
		}

		if (useCustomBillingGUID(this) && (customBillingGuid.isNullOrEmpty())) {
			return Result("com.fenvozo.iap", 40009, "InvalidUser")
		}

		return Result.successResult
	}

	/**
	 * Same user id rule as the inline copies in startPurchaseInternal and handlePurchase: the
	 * custom GUID when that mode is on, else the member number as text.
	 */
	internal fun getUserUniqueId(): String? {
		if (useCustomBillingGUID(this)) {
			return customBillingGuid
		}
		return Auth.accessToken?.user?.memberNumber?.toString()
	}

	/**
	 * No purchase means Available; state 2 means Waiting; an acknowledged subscription is
	 * Available again; any other purchase is Purchased.
	 */
	internal fun getProductState(type: ProductType, purchase: PurchaseData?): ProductState {
		if (purchase == null) {
			return ProductState.Available
		}
		if (purchase.purchaseState == 2) {
			return ProductState.Waiting
		}
		if (type == ProductType.subs && purchase.isAcknowledged) {
			return ProductState.Available
		}
		return ProductState.Purchased
	}

	internal fun mergeProduct(type: ProductType, state: ProductState, productDetail: ProductDetail, stoveProduct: JSONObject?): Product {
		val productId = productDetail.productId
		// The STOVE product id comes from the matching STOVE product, falling back to the market id
		val stoveProductId = if (type.name == "inapp") {
			// Falls back to the market id only when no JSON entry exists for the id; the detail's
			// type name picks which map is searched.
			inappJsonMap[productDetail.productId]?.optString("product_id") ?: productDetail.productId
		} else {
			subsJsonMap[productDetail.productId]?.optString("product_id") ?: productDetail.productId
		}
		// An empty free trial period gives an empty list; otherwise a one-item list holding that
		// period.
		val freeTrialPeriod = productDetail.freeTrialPeriod
		return Product(
			type,
			productId,
			stoveProductId,
			productDetail.title,
			"",
			productDetail.price,
			productDetail.priceCurrencyCode,
			productDetail.priceAmountMicros.toDouble(),
			state,
			stoveProduct?.optString("gift_yn", "N") != "N",
			stoveProduct?.optString("limit_yn", "N") != "N",
			false,
			productDetail.subscriptionPeriod,
			if (freeTrialPeriod.isEmpty()) emptyList() else listOf(productDetail.freeTrialPeriod)
		)
	}

	internal fun fetchMarketProducts(products: List<Product>, productType: String,
									 listener: (Result, List<PurchaseData>, List<ProductDetail>) -> Unit) {
		// PurchasesQueryCallback receives the product list and type, so the purchase query result
		// can be joined with product details afterwards.
		queryPurchases(productType, PurchasesQueryCallback(this, products, productType, listener))
	}

	internal fun queryProductDetails(products: List<Product>, productType: String,
									 listener: (Result, List<ProductDetail>) -> Unit) {
		// An empty list answers success at once without querying the store.
		if (products.isEmpty()) {
			listener(Result.successResult, emptyList())
			return
		}

		// Keeps products whose in-app flag matches the requested type. For productType "subs",
		// every non-inapp product is kept, and for "inapp" only inapp products are kept.
		val productIds = products.filter { (it.type == ProductType.inapp) == (productType == "inapp") }.map { it.productIdentifier }
		val params = ProductDetailsParams.newBuilder()
			.setProductIdList(productIds.toList())
			.setProductType(productType)
			.build()

		purchaseClient.queryProductDetailsAsync(params) { result: IapResult, productDetails: List<ProductDetail> ->
			onProductDetailsQueried(
				listener,
				result,
				productDetails
			)
		}
	}

	private fun onProductDetailsQueried(listener: (Result, List<ProductDetail>) -> Unit, result: IapResult, productDetails: List<ProductDetail>) {
		if (result.isSuccess) {
			listener(Result.successResult, productDetails)
		} else {
			// A failed query becomes market error 40002 with an empty detail list, so listeners
			// never receive partial details.
			listener(createMarketError(40002, "MarketError", result), emptyList())
		}
	}

	internal fun processPurchases(purchases: List<PurchaseData>) {
		for (purchase in purchases) {
			val sku = purchase.productId
			// Purchases found by query use verify true, so handlePurchase sends VerifyType.delay
			// and uses the stricter notify rule.
			handlePurchase(purchase, transactionManager.getTransactionId(activity.applicationContext, sku), Ooap.OoapType.NO, verify = true)
		}
	}

	private fun startPurchaseInternal(activity: Activity,
									  product: Product,
									  serviceOrderId: String?,
									  optional: Optional?,
									  listener: (Result) -> Unit) {
		val result = checkReady()
		if (!result.isSuccessful) {
			listener(result)
			return
		}

		// Details come from the maps loaded for the product's type; a product never fetched ends
		// with 40004 before any store call.
		val productDetail: ProductDetail? =
			if (product.type.name == ProductType.inapp.name) {
				inappDetails[product.productIdentifier]
			} else {
				subsDetails[product.productIdentifier]
			}
		if (productDetail == null) {
			listener(Result("com.fenvozo.iap", 40004, "InvalidProduct"))
			return
		}

		val userId: String? = if (useCustomBillingGUID(this)) {
			customBillingGuid
		} else {
			Auth.accessToken?.user?.memberNumber?.toString()
		}
		// A null id is reported as 40009 in custom GUID mode, and as unauthorized otherwise.
		if (userId == null) {
			listener(if (useCustomBillingGUID(this)) Result("com.fenvozo.iap", 40009, "InvalidUser") else Auth.unauthorizedErrorResult)
			return
		}

		// The store is asked about an existing purchase first; only when none blocks it are the
		// header and body built and Gateway.initialize called.
		checkExistingPurchase(product, fun(checkResult: Result) {
			if (!checkResult.isSuccessful) {
				listener(checkResult)
				return
			}

			Logger.trace(null, "$logTag.startPurchaseInternal", logTagList("checkReadyToPurchase"), mapOf(
				"product_id" to product.stoveProductId,
				"product_identifier" to product.productIdentifier,
				"result" to checkResult.toJSONObject())
			)

			val header = getDefaultHeader(this, activity)

			val body = getDefaultBody(this, "ONE_STORE", userId, deliveryMethod)
			body.putIgnoreException("product_id", product.stoveProductId)
			// Pay type is the product type's name upper-cased with Locale.US, so "inapp" is sent
			// as "INAPP" whatever the device locale.
			body.putIgnoreException("pay_type_code", product.type.name.uppercase(Locale.US))
			body.putIgnoreException("currency_on_market", product.priceCurrencyCode)
			body.putIgnoreException("price_on_market", product.priceAmountMicros)
			body.putIgnoreException("title_on_market", product.localizedTitle)
			body.putIgnoreException("market_price", product.price)

			serviceOrderId?.let {
				body.putIgnoreException("service_order_id", serviceOrderId)
			}
			optional?.let {
				// Each optional field is added only when set; a null field is left out of the body
				// rather than sent as null.
				if (it.userLimitCode != null)
					body.putIgnoreException("price_limit_code", it.userLimitCode)
				if (it.reserved != null)
					body.putIgnoreException("reserved", it.reserved)
			}

			Gateway.initialize(activity, header, body, PurchaseStartCallback(this, product, activity, userId, listener, productDetail))
		})
	}

	private fun checkExistingPurchase(product: Product, listener: (Result) -> Unit) {
		// The query uses "subscription" rather than "subs" for non-inapp products, the same string
		// consumeProduct uses.
		val skuType = if (product.type == ProductType.inapp) "inapp" else "subscription"
		purchaseClient.queryPurchasesAsync(skuType) { responseCode: IapResult, purchases: MutableList<PurchaseData>? ->
			onExistingPurchaseChecked(
				product,
				listener,
				responseCode,
				purchases
			)
		}
	}

	private fun onExistingPurchaseChecked(product: Product, listener: (Result) -> Unit,
										  responseCode: IapResult, purchases: MutableList<PurchaseData>?) {
		// A pending purchase of the same product id yields 40006 so the caller flushes first. A
		// failed query is treated as no conflict and the purchase continues.
		if (responseCode.isSuccess
			&& purchases?.associateBy { it.productId }?.containsKey(product.productIdentifier) == true) {
			return listener(Result("com.fenvozo.iap", 40006, "PurchasedNeedFlush"))
		}
		listener(Result.successResult)
	}

	private fun consumeProduct(product: Product, listener: (Result) -> Unit) {
		val result = checkReady()
		if (!result.isSuccessful) {
			return listener(result)
		}

		// Consuming is allowed only when delivery is ONLY; under any other method handlePurchase
		// consumes on its own, and this returns 40005.
		if (deliveryMethod != DeliveryMethod.ONLY) {
			return listener(Result("com.fenvozo.iap", 40005, "NotSupportedAPI"))
		}

		val skuType = if (product.type == ProductType.inapp) "inapp" else "subscription"
		purchaseClient.queryPurchasesAsync(skuType) { responseCode: IapResult, purchases: List<PurchaseData> ->
			onPurchaseQueriedForConsume(
				listener,
				product,
				responseCode,
				purchases
			)
		}
	}

	private fun onPurchaseQueriedForConsume(listener: (Result) -> Unit,
											product: Product,
											responseCode: IapResult,
											purchases: List<PurchaseData>) {
		// A failed query and a product with no purchase both report 40004, so the caller cannot
		// tell the two cases apart.
		if (!responseCode.isSuccess) {
			return listener(Result("com.fenvozo.iap", 40004, "InvalidProduct"))
		}

		purchases.find {
			product.productIdentifier == it.productId
		}?.let {
			consumePurchase(it, ConsumeResultHandler(this, listener))
		} ?: run {
			listener(Result("com.fenvozo.iap", 40004, "InvalidProduct"))
		}
	}

	private fun handlePurchase(purchase: PurchaseData, transactionId: String?, ooapType: Ooap.OoapType, verify: Boolean) {
		// Returns silently for non-completed states; onPurchasesUpdated reports those as Waiting
		// before this is reached.
		if (purchase.purchaseState != 0) {
			return
		}

		val userId: String? = if (useCustomBillingGUID(this)) {
			customBillingGuid
		} else {
			Auth.accessToken?.user?.memberNumber?.toString()
		}

		// With no user id, the purchase is only traced and neither verified nor consumed, so it
		// stays open in the store for a later flush.
		if (userId == null) {
			Logger.trace(null, "$logTag.handlePurchase", params = mapOf("purchase" to purchase.toString(), "user_unique_id" to "null"))
			return
		}

		Logger.trace(null, "$logTag.handlePurchase", params = mapOf("purchase" to purchase.toString(), "user_unique_id" to userId))

		val product = findProductForPurchase(purchase)
		val packageName = purchase.packageName
		// With no saved transaction id, "0" is sent. With no matching Product, the receipt uses
		// inapp, an empty currency, 0.0 micros and an empty price.
		val sellerTransactionId = transactionId ?: "0"
		val sellerGoodsId = purchase.productId

		val payType = product?.type?.name ?: ProductType.inapp.name
		val currencyCode = product?.priceCurrencyCode ?: ""
		val productPrice = product?.priceAmountMicros ?: 0.0
		val immutableTransactionId = purchase.orderId
		// The raw purchase JSON is sent as NO_WRAP Base64 of its UTF-8 bytes, so the value holds
		// no line breaks.
		val encodedPurchaseData = Base64.encodeToString(purchase.originalJson.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
		val signature = purchase.signature
		val localizedPrice = product?.price ?: ""

		val receipt = Receipt(
			packageName,
			sellerTransactionId,
			sellerGoodsId,
			payType,
			currencyCode,
			productPrice,
			immutableTransactionId,
			encodedPurchaseData,
			signature,
			localizedPrice
		)

		val purchaseDataJson = receipt.toPurchaseData()
		purchaseDataJson.putIgnoreException("ooap_type", ooapType.name)
		purchaseDataJson.putIgnoreException("one_market_code", storeCode ?: "")

		val header = getDefaultHeader(this, activity)

		val body = getDefaultBody(this, "ONE_STORE", userId, deliveryMethod)
		body.putIgnoreException("market_service_id", receipt.serviceId)
		body.putIgnoreException("purchase_data", purchaseDataJson)

		// Live purchases (verify false) use VerifyType.active; flushed ones use VerifyType.delay.
		val type = if (verify) VerifyType.delay else VerifyType.active

		Gateway.verify(
			activity, type, receipt, header, body
		) { result: Result, response: Response?, gatewayTransactionId: String?, additionalInfo: String? ->
			val isKongError = isKongError(this, result, response)
			// Either hand the result to the listeners as is, or consume/acknowledge the purchase first
			val shouldNotify =
				if (deliveryMethod == DeliveryMethod.ONLY) {
					// ONLY mode never consumes here: it notifies live purchases always and flushed
					// ones unless the server failed. A flushed purchase with a server error is
					// consumed instead.
					!verify || !result.isServerError
				} else {
					// Other modes notify only on failure caused by a Kong error, a live purchase
					// or a network-domain error. For example, a successful verify is always
					// consumed first, and PurchaseNotifier reports it afterwards.
					!result.isSuccessful && (isKongError || !verify || result.domain == "com.fenvozo.base.network")
				}

			if (shouldNotify) {
				for (listener in purchaseListeners) {
					listener(
						result,
						product,
						PurchaseDetail(gatewayTransactionId ?: transactionId, purchase.orderId, additionalInfo)
					)
				}
			} else {
				// PurchaseNotifier holds the verify result and both transaction ids so the
				// listeners can be told once the consume or acknowledge finishes.
				consumePurchase(
					purchase,
					PurchaseNotifier(
						product,
						this,
						result,
						gatewayTransactionId,
						transactionId,
						purchase,
						additionalInfo
					)
				)
			}
		}
	}

	private fun findProductForPurchase(purchaseData: PurchaseData): Product? {
		val productId = purchaseData.productId
		// Returns a copy with the state set from this purchase, using the same rules as
		// getProductState, so the stored product list is not changed.
		val product = products.find { it.productIdentifier == productId } ?: return null
		val productType = product.type
		return product.copy(
			state = when {
				purchaseData.purchaseState == 2 -> ProductState.Waiting
				productType == ProductType.subs && purchaseData.isAcknowledged -> ProductState.Available
				else -> ProductState.Purchased
			}
		)
	}

	internal fun queryPurchases(bySkuType: String, callback: (Result, List<PurchaseData>) -> Unit): Boolean {
		purchaseClient.queryPurchasesAsync(bySkuType) { result: IapResult, purchases: List<PurchaseData> ->
			onPurchasesQueried(
				callback,
				result,
				purchases
			)
		}
		// Always returns true; success or failure arrives only through the callback.
		return true
	}

	private fun onPurchasesQueried(callback: (Result, List<PurchaseData>) -> Unit, result: IapResult, purchases: List<PurchaseData>) {
		if (result.isSuccess) {
			callback(Result.successResult, purchases)
		} else {
			callback(createMarketError(40002, "MarketError", result), emptyList())
		}
	}

	private fun consumePurchase(purchase: PurchaseData, listener: (IapResult) -> Unit) {
		val productId = purchase.productId
		// A product id known from either subscription map is acknowledged, and any other id is
		// consumed. An id in neither map is treated as in-app.
		if (subsDetails.containsKey(productId) || subsJsonMap.containsKey(productId)) {
			val acknowledgeParams = AcknowledgeParams.newBuilder()
				.setPurchaseData(purchase)
				.build()

			purchaseClient.acknowledgeAsync(
				acknowledgeParams
			) { result: IapResult, data: PurchaseData ->
				onAcknowledgeResult(
					productId,
					listener,
					result,
					data
				)
			}
		} else {
			val consumeParams = ConsumeParams.newBuilder()
				.setPurchaseData(purchase)
				.build()

			purchaseClient.consumeAsync(
				consumeParams
			) { result: IapResult, purchaseData: PurchaseData ->
				onConsumeResult(
					productId,
					listener,
					result,
					purchaseData
				)
			}
		}
	}

	private fun onAcknowledgeResult(productId: String, listener: (IapResult) -> Unit, result: IapResult, data: PurchaseData) {
		Logger.trace(null, "$logTag.consumePurchase", logTagList("billingClient.acknowledgePurchase"), mapOf(
			"result" to result.toJSONObject(),
			"purchase_token" to data.purchaseToken.toString())
		)

		if (result.isSuccess) {
			// The saved transaction id is dropped only after a successful acknowledge, so a failed
			// one keeps it for the next attempt.
			transactionManager.removeTransactionInfo(activity.applicationContext, productId)
		}
		listener(result)
	}

	private fun onConsumeResult(productId: String, listener: (IapResult) -> Unit, result: IapResult, data: PurchaseData) {
		Logger.trace(null, "$logTag.consumePurchase", logTagList("purchaseClient.consumeAsync"), mapOf(
			"result_string" to result.toString(),
			"purchase_token" to data.purchaseToken.toString())
		)

		if (result.isSuccess) {
			// Clearing happens before the listener runs, so code reacting to the result no longer
			// finds a transaction id for this product.
			transactionManager.removeTransactionInfo(activity.applicationContext, productId)
		}
		listener(result)
	}

	private fun addLogEvent(context: Context, name: String, result: Result? = null,
							product: Product? = null, purchaseDetail: PurchaseDetail? = null) {
		// With no result the event carries no parameters; product and detail are added only
		// alongside a result.
		val param = if (result != null) {
			JSONObject().apply {
				putIgnoreException("result", result.toJSONObject())
				if (product != null) {
					putIgnoreException("product", product.toJSONObject())
				}
				if (purchaseDetail != null) {
					putIgnoreException("purchaseDetail", purchaseDetail.toJSONObject())
				}
			}
		} else {
			null
		}
		Log.add(context, LogEvent(name, parameters = param))
	}

	internal fun createMarketError(code: Int, errorCode: String, result: IapResult): Result {
		val responseCode: Int = result.responseCode
		var resultMessage: String = result.message
		// Codes 10 and 11 replace the store message with the need_login or need_update string;
		// every other code keeps the store's own message.
		when (responseCode) {
			10 -> {
				resultMessage = when (Localization.getLanguage(activity)) {
					Language.System -> {
						activity.resources.getString(R.string.stove_iap_onestore_error_need_login)
					}
					else -> {
						// Builds resources for the language chosen in Localization; any failure
						// there falls back to the activity's own resources.
						val languageResources = try {
							val languageLocale = Localization.getLanguageLocale(activity)
							val configuration = Configuration(activity.resources.configuration)
							configuration.setLocale(languageLocale)
							activity.createConfigurationContext(configuration).resources
						} catch (e: Exception) {
							activity.resources
						}
						languageResources.getString(R.string.stove_iap_onestore_error_need_login)
					}
				}
			}
			11 -> {
				resultMessage = when (Localization.getLanguage(activity)) {
					Language.System -> {
						activity.resources.getString(R.string.stove_iap_onestore_error_need_update)
					}
					else -> {
						val languageResources = try {
							val languageLocale = Localization.getLanguageLocale(activity)
							val configuration = Configuration(activity.resources.configuration)
							configuration.setLocale(languageLocale)
							activity.createConfigurationContext(configuration).resources
						} catch (e: Exception) {
							activity.resources
						}
						languageResources.getString(R.string.stove_iap_onestore_error_need_update)
					}
				}
			}
		}

		// The store response code is stored as a string under responseCode, and the chosen message
		// under debugMessage.
		return Result(
			"com.fenvozo.iap",
			code,
			errorCode,
			mapOf(
				"responseCode" to responseCode.toString(),
				"debugMessage" to resultMessage
			)
		)
	}

	companion object
}

/**
 * Gives the store result a small JSON form for traces; being private and top-level, it is visible
 * only within this file.
 */
private fun IapResult.toJSONObject() = JSONObject().put("responseCode", responseCode).put("message", message)
