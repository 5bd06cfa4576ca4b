/*
 * The billing endpoints of the platform stand-in (under gateway_url): the product list, starting a
 * purchase (a tid), verifying a store receipt, the voided purchases and the repayment page. Every
 * call needs a bearer token. Started purchases are kept by tid, and a receipt verifies when its
 * tid (or "0", a purchase found later) and its product agree with what was started.
 */
package standin

import android.util.Base64
import org.json.JSONArray
import org.json.JSONObject

object IapEndpoints {
    /** The platform's products, by type and market product id, for every market. */
    val products: JSONObject = JSONObject("""{
        "inapp": {"gem_100": {"product_id": "1001", "gift_yn": "N", "limit_yn": "Y"}},
        "subs": {"vip_month": {"product_id": "2001", "gift_yn": "N", "limit_yn": "N"}}}""")

    /** Started purchases (the start request's body), by tid. */
    val purchases = mutableMapOf<String, JSONObject>()

    /** The voided purchases the platform knows of. */
    val voided = mutableListOf<JSONObject>()

    fun register(server: PlatformServer) {
        val path = "/billing/v1"
        fun authorized(call: Call) = call.headers["authorization"].orEmpty().removePrefix("bearer").trim().let { it.isNotEmpty() && it != "null" }
        fun route(method: String, prefix: String, handler: (Call) -> Reply) =
            server.route(method, path + prefix) { call -> if (authorized(call)) handler(call) else Reply(401, JSONObject().put("message", "unauthorized").toString()) }

        route("GET", "/products") { server.reply(value = products) }
        route("POST", "/purchases") { call ->
            val body = call.json()
            val known = products.optJSONObject(body.optString("pay_type_code").lowercase())?.let { type ->
                type.keys().asSequence().any { type.getJSONObject(it).optString("product_id") == body.optString("product_id") }
            } == true
            if (!known) {
                server.reply(40401, "unknown product")
            } else synchronized(purchases) {
                val tid = "T${purchases.size + 1}"
                purchases[tid] = body
                server.reply(value = JSONObject().put("tid", tid))
            }
        }
        route("POST", "/purchases/") { call ->
            val tid = call.path.removePrefix("$path/purchases/").removeSuffix("/verify")
            val receipt = call.json().getJSONObject("purchase_data")
            val purchase = JSONObject(String(Base64.decode(receipt.getString("purchase_data"), Base64.NO_WRAP)))
            val started = synchronized(purchases) { purchases[tid] }
            val productId = products.optJSONObject(receipt.optString("pay_type"))?.optJSONObject(receipt.optString("seller_goods_id"))?.optString("product_id")
            when {
                purchase.optString("productId") != receipt.optString("seller_goods_id") -> server.reply(40402, "receipt does not match")
                tid != "0" && started?.optString("product_id") != productId -> server.reply(40403, "unknown transaction")
                else -> server.reply(value = JSONObject().put("tid", if (tid == "0") "T0-${purchase.optString("orderId")}" else tid)
                    .put("additional_info", started?.optString("service_order_id")))
            }
        }
        route("GET", "/voided-purchases") { server.reply(value = JSONObject().put("voided_purchases", JSONArray(voided))) }
        route("GET", "/repayment") {
            Reply(200, """<html><body><p>Voided purchases</p>
                <button onclick="_StoveJSBridge.invoke('closeWebview', null, '1')">Close</button>
                <script>_StoveJSBridge.invoke('getVoidedPurchases', null, '0')</script></body></html>""", "text/html")
        }
    }
}
