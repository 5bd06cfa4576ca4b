/*
 * Bridges Unity C# calls to the OneStore billing object and reports each outcome back to the Unity
 * game object named by objectName through UnitySendMessage. Every Unity-facing callback wraps the
 * native result as {"identifier": id, "value": {"result": ...}} plus any extra payload, so the C#
 * side can match a reply to the request that carried that identifier. One-shot replies go to
 * CallMessage, while the listener set by setListener posts to NotifyMessage. All methods share one
 * OneStore instance that is created lazily on first use, and initialize is the only method that
 * also hands it to IAPWrapper.
 */
package com.fenvozo.unity

import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.iap.Optional
import com.fenvozo.iap.Product
import com.fenvozo.iap.onestore.OneStore
import com.unity3d.player.UnityPlayer
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONObject

object IAPOneStoreWrapper {
    private const val TAG = "IAPOneStoreWrapper"

    private const val objectName = "StoveSDK"

    private const val functionName = "CallMessage"

    private const val notifyFunctionName = "NotifyMessage"

    private const val IdentifierKey = "identifier"

    private const val ValueKey = "value"

    private const val ResultKey = "result"

    private const val ProductListKey = "productList"

    private const val ProductKey = "product"

    private const val PurchaseDetailKey = "purchaseDetail"

    private const val VoidedPurchasesKey = "voidedPurchases"

    /**
     * Built on first access with whatever Activity Unity reports as current at that moment. Later
     * calls reuse this instance even if the Activity changes, while startPurchase,
     * startPurchaseWithOption and handleVoidedPurchases read the current Activity afresh on each
     * call.
     */
    private val iap: OneStore by lazy { OneStore(gameActivity = UnityPlayer.currentActivity) }

    private var products = listOf<Product>()

    @JvmStatic
    fun getVersion(): String = "2.8.1"

    @JvmStatic
    fun setCustomBillingGUID(guid: String) {
        iap.setCustomBillingGUID(guid)
    }

    @JvmStatic
    fun initialize(identifier: String) {
        // Registers the shared instance with IAPWrapper before initialization starts, so both
        // wrappers act on the same OneStore object.
        IAPWrapper.setIAP(iap)
        iap.initialize {
            // The callback's result becomes value.result. For example, identifier "7" yields
            // {"identifier":"7","value":{"result":{...}}}.
            val obj = JSONObject().apply {
                putIgnoreException(IdentifierKey, identifier)
                putIgnoreException(ValueKey, JSONObject().apply {
                    putIgnoreException(ResultKey, it.toJSONObject())
                })
            }.toString()

            UnityPlayer.UnitySendMessage(objectName, functionName, obj)
        }
    }

    @JvmStatic
    fun fetchProducts(identifier: String) {
        iap.fetchProducts { result, productList ->
            if (result.isSuccessful) {
                products = productList
            }

            val obj = JSONObject().apply {
                putIgnoreException(IdentifierKey, identifier)
                putIgnoreException(ValueKey, JSONObject().apply {
                    putIgnoreException(ResultKey, result.toJSONObject())
                    // The list is sent next to the result whether or not the fetch succeeded, so
                    // Unity must check result before trusting productList.
                    putIgnoreException(ProductListKey, convert(productList))
                })
            }.toString()
            UnityPlayer.UnitySendMessage(objectName, functionName, obj)
        }
    }

    @JvmStatic
    fun setListener(identifier: String) {
        // Installs a standing purchase listener. The identifier given here is captured once and
        // stamped on every later event, and each event goes to NotifyMessage rather than
        // CallMessage.
        iap.setListener { result, product, purchaseDetail ->
            val obj = JSONObject().apply {
                putIgnoreException(IdentifierKey, identifier)
                putIgnoreException(ValueKey, JSONObject().apply {
                    putIgnoreException(ResultKey, result?.toJSONObject())
                    // The product and purchaseDetail keys are added only when the native side
                    // supplies them, so Unity must treat both as optional. The result itself may
                    // also be null here.
                    if (product != null) {
                        putIgnoreException(ProductKey, product.toJSONObject())
                    }
                    if (purchaseDetail != null) {
                        putIgnoreException(PurchaseDetailKey, purchaseDetail.toJSONObject())
                    }
                })
            }.toString()
            UnityPlayer.UnitySendMessage(objectName, notifyFunctionName, obj)
        }
    }

    @JvmStatic
    fun startPurchase(productString: String, identifier: String) {
        val activity = UnityPlayer.currentActivity
        // If the string does not parse into a Product, the error is logged and the method returns
        // before any purchase starts, so Unity receives no reply for this identifier.
        val product = Product.from(productString) ?: return Logger.trace(
            LogLevel.ERROR, "$TAG.startPurchase", logTagList("product is null")
        )

        iap.startPurchase(
            activity = activity,
            product = product,
        ) {
            val obj = JSONObject().apply {
                putIgnoreException(IdentifierKey, identifier)
                putIgnoreException(ValueKey, JSONObject().apply {
                    // The purchase callback's value is nullable, unlike the consume and initialize
                    // callbacks, hence the ?. before toJSONObject.
                    putIgnoreException(ResultKey, it?.toJSONObject())
                })
            }.toString()
            UnityPlayer.UnitySendMessage(objectName, functionName, obj)
        }
    }

    @JvmStatic
    fun flush(): Boolean {
        // Unlike the other calls, this returns synchronously, and its Boolean comes straight from
        // the OneStore object with no Unity message.
        return iap.flush()
    }

    @JvmStatic
    fun consume(productString: String, identifier: String) {
        // Uses the same parse guard as startPurchase: an unparseable product string is logged, and
        // neither the consume call nor a Unity reply happens.
        val product = Product.from(productString) ?: return Logger.trace(
            LogLevel.ERROR, "$TAG.consume", logTagList("product is null")
        )

        iap.consume(product) {
            val obj = JSONObject().apply {
                putIgnoreException(IdentifierKey, identifier)
                putIgnoreException(ValueKey, JSONObject().apply {
                    putIgnoreException(ResultKey, it.toJSONObject())
                })
            }.toString()
            UnityPlayer.UnitySendMessage(objectName, functionName, obj)
        }
    }

    @JvmStatic
    fun fetchVoidedPurchases(identifier: String) {
        iap.fetchVoidedPurchases { result, voidedPurchases ->
            val obj = JSONObject().apply {
                putIgnoreException(IdentifierKey, identifier)
                putIgnoreException(ValueKey, JSONObject().apply {
                    putIgnoreException(ResultKey, result.toJSONObject())
                    // voidedPurchases is stored exactly as the callback hands it over, without any
                    // toJSONObject conversion.
                    putIgnoreException(VoidedPurchasesKey, voidedPurchases)
                })
            }.toString()
            UnityPlayer.UnitySendMessage(objectName, functionName, obj)
        }
    }

    @JvmStatic
    fun handleVoidedPurchases(identifier: String) {
        val activity = UnityPlayer.currentActivity
        // Passes the Activity that is current at call time, not the one captured when the OneStore
        // instance was built.
        iap.handleVoidedPurchases(activity) {
            val obj = JSONObject().apply {
                putIgnoreException(IdentifierKey, identifier)
                putIgnoreException(ValueKey, JSONObject().apply {
                    putIgnoreException(ResultKey, it.toJSONObject())
                })
            }.toString()
            UnityPlayer.UnitySendMessage(objectName, functionName, obj)
        }
    }

    @JvmOverloads
    @JvmStatic
    fun startPurchaseWithOption(productString: String, serviceOrderId: String? = null, optionalString: String? = null, identifier: String) {
        val activity = UnityPlayer.currentActivity
        val product = Product.from(productString) ?: return Logger.trace(
            LogLevel.ERROR, "$TAG.startPurchaseWithOption", logTagList("product is null")
        )

        // A null optionalString skips parsing and passes a null optional; otherwise Optional.from
        // decides the value.
        val optional = optionalString?.let { Optional.from(it) }

        iap.startPurchase(
            activity = activity,
            product = product,
            serviceOrderId = serviceOrderId,
            optional = optional,
        ) {
            val obj = JSONObject().apply {
                putIgnoreException(IdentifierKey, identifier)
                putIgnoreException(ValueKey, JSONObject().apply {
                    putIgnoreException(ResultKey, it?.toJSONObject())
                })
            }.toString()
            UnityPlayer.UnitySendMessage(objectName, functionName, obj)
        }
    }

    /**
     * Maps each product to its JSON form in list order; an empty list yields an empty JSONArray.
     */
    private fun convert(productList: List<Product>): JSONArray {
        return JSONArray().apply {
            productList.forEach {
                put(it.toJSONObject())
            }
        }
    }
}
