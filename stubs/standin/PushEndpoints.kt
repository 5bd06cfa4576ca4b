/*
 * The push endpoints of the platform stand-in: recipients (the push token registered for a bearer
 * token) and the day/night push agreement under stove-terms.
 */
package standin

import org.json.JSONArray
import org.json.JSONObject

object PushEndpoints {
    /** Registered recipient records, by the bearer token they were sent with. */
    val recipients = mutableMapOf<String, JSONObject>()

    /** Agreement choices (select_type to agree_yn), by authorization header. */
    val agreements = mutableMapOf<String, MutableMap<String, String>>()

    fun register(server: PlatformServer) {
        val recipientsPath = "/mobile-push/v1.0/recipients"
        fun bearer(call: Call) = call.headers["authorization"].orEmpty().removePrefix("bearer").trim()

        server.route("GET", recipientsPath) { call ->
            val token = bearer(call)
            if (token.isEmpty()) server.reply(401, "unauthorized") else server.reply(value = synchronized(recipients) { recipients[token] } ?: JSONObject())
        }
        server.route("PUT", recipientsPath) { call ->
            val token = bearer(call)
            if (token.isEmpty()) server.reply(401, "unauthorized") else server.reply().also { synchronized(recipients) { recipients[token] = call.json() } }
        }
        server.route("DELETE", recipientsPath) { call ->
            synchronized(recipients) { recipients.values.removeAll { it.optString("push_token") == call.query["push_token"] } }
            server.reply()
        }

        fun selectList(call: Call) = JSONObject().put("select_list", JSONArray().apply {
            agreements[call.headers["authorization"].orEmpty()]?.forEach { (type, yn) -> put(JSONObject().put("select_type", type).put("agree_yn", yn)) }
        })
        server.route("GET", "/stove-terms/v3.0/agree/select") { call -> synchronized(agreements) { server.reply(value = selectList(call)) } }
        server.route("PUT", "/stove-terms/v3.0/agree/select") { call ->
            val list = call.json().getJSONArray("select_list")
            synchronized(agreements) {
                val agreement = agreements.getOrPut(call.headers["authorization"].orEmpty()) { mutableMapOf() }
                for (i in 0 until list.length()) {
                    agreement[list.getJSONObject(i).getString("select_type")] = list.getJSONObject(i).getString("agree_yn")
                }
                server.reply(value = selectList(call))
            }
        }
    }
}
