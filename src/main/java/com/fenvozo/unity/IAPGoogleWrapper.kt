/*
 * Bridges Unity script calls to a Google billing client and sends each asynchronous outcome back
 * to the Unity object "StoveSDK" as a JSON string. Each public entry point takes a caller-chosen
 * identifier and forwards the request to one lazily created Google instance. The callback then
 * wraps that identifier with a "value" object holding the result, plus products or purchase
 * details where they apply. One-shot replies go to CallMessage, while events from the purchase
 * listener go to NotifyMessage. initialize registers the shared Google instance with IAPWrapper,
 * and fetchProducts keeps the latest successfully fetched list in products.
 */
package com.fenvozo.unity

import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.iap.Optional
import com.fenvozo.iap.Product
import com.fenvozo.iap.google.Google
import com.unity3d.player.UnityPlayer
import org.json.JSONArray
import org.json.JSONObject

object IAPGoogleWrapper {
    private const val TAG: String = "IAPGoogleWrapper"
    private const val objectName = "StoveSDK"
    private const val functionName = "CallMessage"
    private const val notifyFunctionName = "NotifyMessage"

    @JvmStatic
    val version: String
        get() = "2.8.2"
    /**
     * Built on first use from the activity that is current at that moment, and every later call
     * reuses it, so the activity captured here stays bound to the client.
     */
    private val google: Google by lazy {
        Google(UnityPlayer.currentActivity)
    }

    /**
     * Holds the list from the latest successful fetchProducts, and a failed fetch leaves the
     * earlier list in place.
     */
    private var products: List<Product> = emptyList()
    
    @JvmStatic
    fun setCustomBillingGUID(guid: String) {
        google.setCustomBillingGUID(guid)
    }

    @JvmStatic
    fun initialize(identifier: String) {
        // Registration comes before the initialize request, so IAPWrapper already holds the
        // instance while initialization is still pending.
        IAPWrapper.setIAP(google)
        google.initialize {
            val response = JSONObject()
            val message = JSONObject()
            // The reply has the shape {"identifier": id, "value": {"result": {...}}}, and the
            // identifier lets Unity match it to the request that caused it.
            message.putIgnoreException(IAPGoogleWrapper.IdentifierKey, identifier)
            response.putIgnoreException(ResultKey, it.toJSONObject())
            message.putIgnoreException(ValueKey, response)
            UnityPlayer.UnitySendMessage(objectName, functionName, message.toString())
        }
    }

    @JvmStatic
    fun fetchProducts(identifier: String) {
        google.fetchProducts { result, products ->
            if (result.isSuccessful) {
                // The cache is only overwritten on success, so a failed fetch cannot wipe a good
                // list.
                IAPGoogleWrapper.products = products
            }

            val response = JSONObject()
            val message = JSONObject()
            message.putIgnoreException(IAPGoogleWrapper.IdentifierKey, identifier)
            response.putIgnoreException(ResultKey, result.toJSONObject())
            // The list is sent whether or not the fetch succeeded, so Unity receives whatever the
            // callback passed, even on failure.
            response.putIgnoreException(ProductListKey, convert(products))
            message.putIgnoreException(ValueKey, response)
            UnityPlayer.UnitySendMessage(objectName, functionName, message.toString())
        }
    }

    @JvmStatic
    fun setListener(identifier: String) {
        // Events from this listener go to NotifyMessage instead of CallMessage, and each one is
        // tagged with the identifier given at registration.
        google.setListener { result, product, purchaseDetail ->
            val message = JSONObject()
            message.putIgnoreException(IdentifierKey, identifier)
            val response = JSONObject()
            response.putIgnoreException(ResultKey, result?.toJSONObject())
            // The product and purchase detail keys are added only when they are non-null, so Unity
            // must treat both as optional in the response.
            product?.let {
                response.putIgnoreException(ProductKey, product.toJSONObject())
            }
            purchaseDetail?.let {
                response.putIgnoreException(PurchaseDetailKey, purchaseDetail.toJSONObject())
            }
            message.putIgnoreException(ValueKey, response)
            UnityPlayer.UnitySendMessage(objectName, notifyFunctionName, message.toString())
        }
    }

    @JvmStatic
    fun startPurchase(productString: String, identifier: String) {
        // If the string does not yield a product, the method logs an error and returns without
        // calling back, so Unity gets no reply for this identifier.
        val product = Product.from(productString)
        if (product == null) {
            Logger.trace(LogLevel.ERROR, "IAPGoogleWrapper.startPurchase", "product is null".logTagList())
            return
        }

        google.startPurchase(UnityPlayer.currentActivity, product) { result ->
            val response = JSONObject()
            val message = JSONObject()
            message.putIgnoreException(IAPGoogleWrapper.IdentifierKey, identifier)
            response.putIgnoreException(ResultKey, result?.toJSONObject())
            message.putIgnoreException(ValueKey, response)
            UnityPlayer.UnitySendMessage(objectName, functionName, message.toString())
        }
    }

    @JvmStatic
    fun startPurchaseWithOption(
        productString: String,
        identifier: String
    ) {
        // Kotlin default arguments produce no Java overloads without @JvmOverloads, so these
        // explicit overloads let callers pass two or three strings.
        startPurchaseWithOption(productString, null, null, identifier)
    }

    @JvmStatic
    fun startPurchaseWithOption(
        productString: String,
        serviceOrderId: String?,
        identifier: String
    ) {
        startPurchaseWithOption(productString, serviceOrderId, null, identifier)
    }
    
    @JvmStatic
    fun startPurchaseWithOption(
        productString: String,
        serviceOrderId: String? = null,
        optionalString: String? = null,
        identifier: String
    ) {
        val product = Product.from(productString)
        if (product == null) {
            Logger.trace(LogLevel.ERROR, "IAPGoogleWrapper.startPurchaseWithOption", "product is null".logTagList())
            return
        }
        
        // A null optionalString gives a null optional, and whatever Optional.from returns is
        // passed on unchecked.
        val optional = optionalString?.let {
            Optional.from(it)
        }

        google.startPurchase(UnityPlayer.currentActivity, product, serviceOrderId, optional) { result ->
            val response = JSONObject()
            val message = JSONObject()
            message.putIgnoreException(IdentifierKey, identifier)
            response.putIgnoreException(ResultKey, result?.toJSONObject())
            message.putIgnoreException(ValueKey, response)
            UnityPlayer.UnitySendMessage(objectName, functionName, message.toString())
        }
    }

    @JvmStatic
    fun flush(): Boolean {
        // Runs synchronously and returns the client's Boolean directly, without sending any
        // message to Unity.
        return google.flush()
    }

    @JvmStatic
    fun consume(productString: String, identifier: String) {
        val product = Product.from(productString)
        if (product == null) {
            Logger.trace(LogLevel.ERROR, "IAPGoogleWrapper.consume", "product is null".logTagList())
            return
        }

        // Follows the same rule as startPurchase: an unparsable product string gets a logged error
        // and no reply.
        google.consume(product) { result ->
            val response = JSONObject()
            val message = JSONObject()
            message.putIgnoreException(IdentifierKey, identifier)
            response.putIgnoreException(ResultKey, result.toJSONObject())
            message.putIgnoreException(ValueKey, response)
            UnityPlayer.UnitySendMessage(objectName, functionName, message.toString())
        }
    }

    @JvmStatic
    fun fetchVoidedPurchases(identifier: String) {
        google.fetchVoidedPurchases { result, orderIds ->
            val message = JSONObject()
            message.putIgnoreException(IdentifierKey, identifier)
            
            val response = JSONObject()
            response.putIgnoreException(ResultKey, result.toJSONObject())
            // The order IDs are stored under "voidedPurchases" exactly as the callback supplied
            // them.
            response.putIgnoreException(VoidedPurchasesKey, orderIds)
            message.putIgnoreException(ValueKey, response)
            
            UnityPlayer.UnitySendMessage(objectName, functionName, message.toString())
        }
    }

    @JvmStatic
    fun handleVoidedPurchases(identifier: String) {
        google.handleVoidedPurchases(UnityPlayer.currentActivity) { result ->
            val response = JSONObject()
            val message = JSONObject()
            message.putIgnoreException(IdentifierKey, identifier)
            response.putIgnoreException(ResultKey, result.toJSONObject())
            message.putIgnoreException(ValueKey, response)
            UnityPlayer.UnitySendMessage(objectName, functionName, message.toString())
        }
    }

    /**
     * Converts the products in list order through toJSONObject, and an empty list yields an empty
     * array.
     */
    private fun convert(products: List<Product>): JSONArray {
        val array = JSONArray()
        products.forEach {
            array.put(it.toJSONObject())
        }
        return array
    }

    /**
     * These key names form the JSON contract that Unity parses, so renaming any of them breaks
     * message handling on that side.
     */
    private const val IdentifierKey = "identifier"
    private const val ValueKey = "value"
    private const val ResultKey = "result"
    private const val ProductListKey = "productList"
    private const val ProductKey = "product"
    private const val PurchaseDetailKey = "purchaseDetail"
    private const val VoidedPurchasesKey = "voidedPurchases"
}
