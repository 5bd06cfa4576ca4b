/*
 * Drives IAPGoogleWrapper through UnityHost after a guest sign-in. Tests check the replies to each
 * call, the events sent to listener "l", and the billing requests PlatformServer records. setUp
 * resets BillingClient.paid, Constants.enableGUID and IapEndpoints.voided because these are shared
 * objects, and tests that change them restore them in finally. The internal top-level helpers at
 * the end are also used by the ONE store test. They find a reply by the identifier text inside
 * Unity messages and poll with UnityHost.await until it shows up.
 */
package com.fenvozo.unity

import com.android.billingclient.api.BillingClient
import com.fenvozo.auth.Auth
import com.fenvozo.auth.GuestProvider
import com.fenvozo.base.constants.Constants
import com.fenvozo.host.UnityHost
import com.fenvozo.iap.google.RepaymentActivity
import com.fenvozo.iap.internal.JavaScriptInterface
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.IapEndpoints
import standin.PlatformServer
import java.lang.reflect.InvocationTargetException

@RunWith(RobolectricTestRunner::class)
class IAPGoogleWrapperTest {
    /**
     * The product is passed as a single quoted argument. Its stoveProductId 1001 is the product_id
     * that the platform purchase request is expected to carry.
     */
    private val gem = """{"type":"inapp","productIdentifier":"gem_100","stoveProductId":"1001"}"""

    @Before
    fun setUp() {
        UnityHost.setUp()
        BillingClient.paid = false
        Constants.enableGUID = false
        IapEndpoints.voided.clear()
    }

    /** Signs in as a guest, then initializes and listens as "l". */
    private fun ready() {
        signInAsGuest()
        call("initialize i")
        UnityHost.call("IAPGoogleWrapper.setListener l")
    }

    /**
     * Adds the wrapper name and waits for the reply whose identifier is the line's last word, so
     * "initialize i" waits for the reply to "i".
     */
    private fun call(line: String) = callForReply("IAPGoogleWrapper.$line")

    @Test
    fun initializeNeedsALogin() {
        Auth.logout(UnityHost.screen)
        // With nobody logged in, initialize replies 30002, and flush then returns false.
        assertEquals(30002, errorCode(call("initialize i")))
        assertEquals(false, UnityHost.call("IAPGoogleWrapper.flush"))
    }

    @Test
    fun versionIsTheWrappers() {
        assertEquals("2.8.2", UnityHost.call("IAPGoogleWrapper.getVersion"))
    }

    @Test
    fun productsArePlatformsMergedWithStores() {
        ready()
        // Entry 0 is gem_100 merged with its store title "100 Gems" and state. Entry 1 is expected
        // to carry a free trial period of "P1W".
        val products = call("fetchProducts f").getJSONArray("productList")
        assertEquals(2, products.length())
        val gem = products.getJSONObject(0)
        assertEquals(listOf("gem_100", "1001", "100 Gems", "Available"), listOf("productIdentifier", "stoveProductId", "localizedTitle", "state").map { gem.getString(it) })
        assertEquals(true, gem.getBoolean("isLimit"))
        assertEquals("P1W", products.getJSONObject(1).getJSONArray("freeTrialPeriods").getString(0))
    }

    @Test
    fun purchaseStartsOnThePlatformAndEndsUnpaid() {
        ready()
        call("fetchProducts f")
        // The call replies 0 at once. The purchase outcome arrives later as an event to listener
        // "l", which is 40001 here because BillingClient.paid is false.
        assertEquals(0, errorCode(call("startPurchase '$gem' p")))
        assertEquals(40001, errorCode(replyTo("l")))
        assertEquals("1001", lastSent("/billing/v1/purchases").getString("product_id"))
        // An identifier that is not in the fetched product list replies 40004.
        assertEquals(40004, errorCode(call("startPurchase '{\"type\":\"inapp\",\"productIdentifier\":\"nope\"}' u")))
    }

    @Test
    fun purchaseWithOptionSendsTheOptions() {
        ready()
        call("fetchProducts f")
        // Arguments come in this order: product JSON, service order id, option JSON, reply
        // identifier. order-7 and L1 come back as service_order_id and price_limit_code in the
        // purchase request.
        assertEquals(0, errorCode(call("startPurchaseWithOption '$gem' order-7 '{\"userLimitCode\":\"L1\"}' p")))
        assertEquals(listOf("order-7", "L1"), lastSent("/billing/v1/purchases").let { listOf(it.getString("service_order_id"), it.getString("price_limit_code")) })
        assertEquals(40001, errorCode(replyTo("l")))
    }

    @Test
    fun paidPurchaseIsVerifiedThenConsumed() {
        ready()
        call("fetchProducts f")
        // With paid set, the store reports a paid purchase. The event to "l" then carries 0 and a
        // market order id starting with "GPA.", and the verify request names the seller goods.
        BillingClient.paid = true
        call("startPurchaseWithOption '$gem' order-8 p")
        val event = replyTo("l")
        assertEquals(0, errorCode(event))
        assertEquals("GPA.", event.getJSONObject("purchaseDetail").getString("marketOrderId").take(4))
        assertEquals("gem_100", PlatformServer.received.last { it.path.endsWith("/verify") }.json().getJSONObject("purchase_data").getString("seller_goods_id"))
        // Consumed: buying it again is not refused as owned (40006).
        assertEquals(0, errorCode(call("startPurchase '$gem' q")))
    }

    @Test
    fun flushAndConsume() {
        ready()
        // After initialize, flush returns true. Consuming the gem, which nothing has bought here,
        // replies 40005.
        assertEquals(true, UnityHost.call("IAPGoogleWrapper.flush"))
        assertEquals(40005, errorCode(call("consume '$gem' c")))
    }

    @Test
    fun voidedPurchasesAreFetched() {
        ready()
        // Entries added to IapEndpoints.voided come back unchanged in the reply's voidedPurchases
        // array.
        IapEndpoints.voided.add(JSONObject().put("order_id", "GPA.1"))
        assertEquals("GPA.1", call("fetchVoidedPurchases v").getJSONArray("voidedPurchases").getJSONObject(0).getString("order_id"))
    }

    @Test
    fun voidedPurchasesOpenTheRepaymentPage() {
        ready()
        // With no voided purchases queued, handling replies 0. Once one is queued, the reply to
        // "r" comes only after the repayment page closes.
        assertEquals(0, errorCode(call("handleVoidedPurchases h")))
        IapEndpoints.voided.add(JSONObject().put("order_id", "GPA.2"))
        UnityHost.call("IAPGoogleWrapper.handleVoidedPurchases r")
        // The page opens on its own screen. The test waits for RepaymentActivity, then calls
        // closeWebview through the page's JavaScript interface, which makes the wrapper reply.
        UnityHost.await { UnityHost.screen is RepaymentActivity }
        val page = (UnityHost.screen as RepaymentActivity).binding!!.webView
        (shadowOf(page).getJavascriptInterface(JavaScriptInterface.InterfaceName) as JavaScriptInterface)("closeWebview", null, "1")
        assertEquals(0, errorCode(replyTo("r")))
    }

    @Test
    fun customBillingGuidNeedsTheGuidOption() {
        ready()
        // Without the GUID option the wrapper throws. UnityHost.call reaches it by reflection, so
        // the error shows up wrapped in InvocationTargetException.
        assertThrows(InvocationTargetException::class.java) { UnityHost.call("IAPGoogleWrapper.setCustomBillingGUID g-1") }
        Constants.enableGUID = true
        try {
            UnityHost.call("IAPGoogleWrapper.setCustomBillingGUID g-1")
            call("fetchProducts f")
            call("startPurchase '$gem' p")
            assertEquals("g-1", lastSent("/billing/v1/purchases").getString("user_id"))
        } finally {
            Constants.enableGUID = false
        }
    }
}

/** Signs in as a guest (Auth's registration of a new guest). The ONE store test shares this and the helpers below. */
internal fun signInAsGuest() {
    // Set by the register callback. await polls until it turns true, so the helper returns only
    // after registration has finished.
    var done = false
    // Registration starts inside Auth.initialize's callback, so it runs only once initialization
    // is done.
    Auth.initialize(UnityHost.screen) { Auth.register(UnityHost.screen, GuestProvider(), emptyList()) { _, _, _ -> done = true } }
    UnityHost.await { done }
}

/** Calls `line` (`Wrapper.method arg ...`) as Unity does and returns the value of the reply to `id`. */
internal fun callForReply(line: String, id: String = line.substringAfterLast(" ")): JSONObject {
    // Counting the messages first limits the search to replies posted after this call, so an older
    // reply with the same identifier is never picked up.
    val since = UnityPlayer.messages.size
    UnityHost.call(line)
    return replyTo(id, since)
}

internal fun replyTo(id: String, since: Int = 0): JSONObject {
    // Matches the identifier as raw JSON field text in every message from index since onward,
    // without parsing.
    val message = { UnityPlayer.messages.drop(since).firstOrNull { "\"identifier\":\"$id\"" in it } }
    UnityHost.await { message() != null }
    // Messages carry a prefix before the JSON. Cutting at the first " {" and putting the brace
    // back leaves the JSON object, and its "value" is returned.
    return JSONObject(message()!!.substringAfter(" {").let { "{$it" }).getJSONObject("value")
}

internal fun errorCode(value: JSONObject) = value.getJSONObject("result").getInt("errorCode")

/**
 * Takes the most recent request recorded at exactly this path and parses its body as JSON.
 */
internal fun lastSent(path: String) = PlatformServer.received.last { it.path == path }.json()
