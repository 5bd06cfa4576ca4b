/*
 * The log endpoints of the platform stand-in: the crash-log target (policy) and log endpoints the
 * SDK's traces go to, the platform log (multiline/std_stove), the play-time game log and the
 * latency map. Each keeps what it was sent.
 */
package standin

import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

object LogEndpoints {
    /** Whether the platform keeps the traces of the service the policy request names. */
    @Volatile
    var tracesWanted = true

    /** Traces posted to crash-log, one per NDJSON line. */
    val traces = CopyOnWriteArrayList<JSONObject>()

    /** Platform logs posted to multiline/std_stove. */
    val platformLogs = CopyOnWriteArrayList<JSONObject>()

    /** Play-time reports, as their form fields. */
    val playTimes = CopyOnWriteArrayList<Map<String, String>>()

    fun register(server: PlatformServer) {
        server.settings.put("latency_map_url", "${server.url}/latency-map")
        fun reply(code: Int = 0, message: String = "success", value: Any? = null) =
            server.ok(JSONObject().put("code", code).put("message", message).apply { value?.let { put("value", it) } })

        server.route("POST", "/crash-log/v2.0/log") { call ->
            call.body.lines().filter { it.isNotBlank() }.forEach { traces.add(JSONObject(it)) }
            reply()
        }
        server.route("POST", "/crash-log/v2.0/log/target") { call ->
            val known = call.json().optString("service_id") == server.settings.optString("service_id")
            reply(value = JSONObject().put("target", tracesWanted && known))
        }
        server.route("POST", "/multiline/std_stove") { call ->
            JSONArray(call.body).let { logs -> for (i in 0 until logs.length()) platformLogs.add(logs.getJSONObject(i)) }
            reply()
        }
        server.route("POST", "/gamelog/v2.0/setgamelog") { call ->
            if (!call.headers["authorization"].orEmpty().startsWith("bearer ")) return@route reply(401, "unauthorized")
            playTimes.add(call.body.split("&").filter { it.contains("=") }.associate { it.substringBefore("=") to it.substringAfter("=") })
            reply()
        }
        server.route("GET", "/latency-map") {
            server.ok(JSONObject().put("platform", "standin").put("region", server.settings.optString("nation")))
        }
    }
}
