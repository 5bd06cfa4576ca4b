/*
 * The push endpoints of the platform stand-in: recipients (the push token registered for a bearer
 * token), notifications/read reports, and the day/night push agreement under stove-terms. Each
 * keeps what it was sent.
 */
package standin

import org.json.JSONArray
import org.json.JSONObject

object PushEndpoints {
    /** Registered recipient records, by the bearer token they were sent with. */
    val recipients = mutableMapOf<String, JSONObject>()

    /** Bodies of notifications/read reports. */
    val read = mutableListOf<JSONObject>()

    /** Agreement choices (select_type to agree_yn), by authorization header. */
    val agreements = mutableMapOf<String, MutableMap<String, String>>()

    fun register(server: PlatformServer) {
        val recipientsPath = "/mobile-push/v1.0/recipients"
        fun reply(code: Int = 0, message: String = "success", value: Any? = null) =
            server.ok(JSONObject().put("code", code).put("message", message).apply { value?.let { put("value", it) } })
        fun bearer(call: Call) = call.headers["authorization"].orEmpty().removePrefix("bearer").trim()

        server.route("GET", recipientsPath) { call ->
            val token = bearer(call)
            if (token.isEmpty()) reply(401, "unauthorized") else reply(value = synchronized(recipients) { recipients[token] } ?: JSONObject())
        }
        server.route("PUT", recipientsPath) { call ->
            val token = bearer(call)
            if (token.isEmpty()) reply(401, "unauthorized") else reply().also { synchronized(recipients) { recipients[token] = call.json() } }
        }
        server.route("DELETE", recipientsPath) { call ->
            synchronized(recipients) { recipients.values.removeAll { it.optString("push_token") == call.query["push_token"] } }
            reply()
        }
        server.route("PUT", "/mobile-push/v1.0/notifications/read") { call ->
            synchronized(read) { read.add(call.json()) }
            reply()
        }

        fun selectList(call: Call) = JSONObject().put("select_list", JSONArray().apply {
            agreements[call.headers["authorization"].orEmpty()]?.forEach { (type, yn) -> put(JSONObject().put("select_type", type).put("agree_yn", yn)) }
        })
        server.route("GET", "/stove-terms/v3.0/agree/select") { call -> synchronized(agreements) { reply(value = selectList(call)) } }
        server.route("PUT", "/stove-terms/v3.0/agree/select") { call ->
            val list = call.json().getJSONArray("select_list")
            synchronized(agreements) {
                val agreement = agreements.getOrPut(call.headers["authorization"].orEmpty()) { mutableMapOf() }
                for (i in 0 until list.length()) {
                    agreement[list.getJSONObject(i).getString("select_type")] = list.getJSONObject(i).getString("agree_yn")
                }
                reply(value = selectList(call))
            }
        }
    }
}
