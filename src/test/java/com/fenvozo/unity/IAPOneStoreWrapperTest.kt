/*
 * Repeats the Google wrapper's checks against IAPOneStoreWrapper, with PurchaseClient.paid in
 * place of BillingClient.paid and the helpers from IAPGoogleWrapperTest.kt. The wrapper keeps one
 * lazily created store for the whole process. setUp therefore reaches it by reflection and clears
 * its purchaseListeners, since listeners set by earlier tests would otherwise still be registered.
 * By default, ready also sets the listener and fetches products, so purchase tests do not fetch on
 * their own. Unlike the Google wrapper, fetchProducts here refuses to run until a listener is set.
 */
package com.fenvozo.unity

import com.fenvozo.auth.Auth
import com.fenvozo.base.constants.Constants
import com.fenvozo.host.UnityHost
import com.lanrania.sdk.iap.PurchaseClient
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.IapEndpoints
import standin.PlatformServer
import java.lang.reflect.InvocationTargetException

@RunWith(RobolectricTestRunner::class)
class IAPOneStoreWrapperTest {
    private val gem = """{"type":"inapp","productIdentifier":"gem_100","stoveProductId":"1001"}"""

    @Before
    fun setUp() {
        UnityHost.setUp()
        PurchaseClient.paid = false
        Constants.enableGUID = false
        IapEndpoints.voided.clear()
        // The wrapper keeps one store for the process: drop the listeners earlier tests set.
        val store = (IAPOneStoreWrapper::class.java.getDeclaredField("iap\$delegate").apply { isAccessible = true }.get(null) as Lazy<*>).value!!
        (store.javaClass.getDeclaredField("purchaseListeners").apply { isAccessible = true }.get(store) as MutableSet<*>).clear()
    }

    /** Signs in as a guest, then initializes; `listen` also sets the listener "l" and fetches the products. */
    private fun ready(listen: Boolean = true) {
        signInAsGuest()
        // Asserting 0 here makes a failed sign-in or initialize stop the test before any purchase
        // step runs.
        assertEquals(0, errorCode(call("initialize i")))
        if (listen) {
            UnityHost.call("IAPOneStoreWrapper.setListener l")
            call("fetchProducts f")
        }
    }

    private fun call(line: String) = callForReply("IAPOneStoreWrapper.$line")

    @Test
    fun versionAndInitializeNeedALogin() {
        assertEquals("2.8.1", UnityHost.call("IAPOneStoreWrapper.getVersion"))
        Auth.logout(UnityHost.screen)
        assertEquals(30002, errorCode(call("initialize i")))
    }

    @Test
    fun productsNeedAListenerThenArePlatformsMergedWithStores() {
        ready(listen = false)
        // Fetching before setListener replies 40008. After "l" is set, the same call returns the
        // products.
        assertEquals(40008, errorCode(call("fetchProducts f")))
        UnityHost.call("IAPOneStoreWrapper.setListener l")
        val products = call("fetchProducts g").getJSONArray("productList")
        assertEquals(listOf("gem_100", "vip_month"), List(products.length()) { products.getJSONObject(it).getString("productIdentifier") })
        // Products keep the order gem_100, then vip_month. The second is a subs product with stove
        // id 2001 and a free trial of "P1W".
        assertEquals(listOf("2001", "subs", "P1W"), products.getJSONObject(1).let { listOf(it.getString("stoveProductId"), it.getString("type"), it.getJSONArray("freeTrialPeriods").getString(0)) })
    }

    @Test
    fun purchaseStartsOnThePlatformAndEndsUnpaid() {
        ready()
        // As with Google: the call replies 0, and because PurchaseClient.paid is false the event
        // to "l" is 40001.
        assertEquals(0, errorCode(call("startPurchase '$gem' p")))
        assertEquals(40001, errorCode(replyTo("l")))
        assertEquals("1001", lastSent("/billing/v1/purchases").getString("product_id"))
        assertEquals(40004, errorCode(call("startPurchase '{\"type\":\"inapp\",\"productIdentifier\":\"nope\"}' u")))
    }

    @Test
    fun purchaseWithOptionSendsTheOptions() {
        ready()
        // There is no fetch here because ready has already loaded the products that
        // startPurchaseWithOption looks up.
        assertEquals(0, errorCode(call("startPurchaseWithOption '$gem' order-7 '{\"userLimitCode\":\"L1\"}' p")))
        assertEquals(listOf("order-7", "L1"), lastSent("/billing/v1/purchases").let { listOf(it.getString("service_order_id"), it.getString("price_limit_code")) })
        assertEquals(40001, errorCode(replyTo("l")))
    }

    @Test
    fun paidPurchaseIsVerifiedThenConsumed() {
        ready()
        PurchaseClient.paid = true
        call("startPurchaseWithOption '$gem' order-8 p")
        assertEquals(0, errorCode(replyTo("l")))
        val verified = PlatformServer.received.last { it.path.endsWith("/verify") }.json().getJSONObject("purchase_data")
        // The ONE store verify body carries one_market_code alongside the seller goods id.
        assertEquals(listOf("gem_100", "MKT_ONE"), listOf(verified.getString("seller_goods_id"), verified.getString("one_market_code")))
        // Consumed: buying it again is not refused as owned (40006).
        assertEquals(0, errorCode(call("startPurchase '$gem' q")))
    }

    @Test
    fun flushAndConsume() {
        ready()
        assertEquals(true, UnityHost.call("IAPOneStoreWrapper.flush"))
        assertEquals(40005, errorCode(call("consume '$gem' c")))
    }

    @Test
    fun voidedPurchasesAreFetchedAndHandled() {
        ready()
        IapEndpoints.voided.add(JSONObject().put("order_id", "ONE.1"))
        assertEquals("ONE.1", call("fetchVoidedPurchases v").getJSONArray("voidedPurchases").getJSONObject(0).getString("order_id"))
        // With the voided list emptied, handleVoidedPurchases has nothing to repay and replies 0.
        IapEndpoints.voided.clear()
        assertEquals(0, errorCode(call("handleVoidedPurchases h")))
    }

    @Test
    fun customBillingGuidNeedsTheGuidOption() {
        ready()
        // Without the GUID option the call throws, wrapped in InvocationTargetException by the
        // reflective call.
        assertThrows(InvocationTargetException::class.java) { UnityHost.call("IAPOneStoreWrapper.setCustomBillingGUID g-1") }
        Constants.enableGUID = true
        try {
            UnityHost.call("IAPOneStoreWrapper.setCustomBillingGUID g-1")
            call("startPurchase '$gem' p")
            assertEquals("g-1", lastSent("/billing/v1/purchases").getString("user_id"))
        } finally {
            Constants.enableGUID = false
        }
    }
}
