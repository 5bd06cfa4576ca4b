/*
 * The log endpoints of the platform stand-in: the crash-log target (policy) and log endpoints the
 * SDK's traces go to, the platform log (multiline/std_stove), the play-time game log and the
 * latency map. The traces and platform logs are kept as they were sent.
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

    fun register(server: PlatformServer) {
        server.settings.put("latency_map_url", "${server.url}/latency-map")

        server.route("POST", "/crash-log/v2.0/log") { call ->
            call.body.lines().filter { it.isNotBlank() }.forEach { traces.add(JSONObject(it)) }
            server.reply()
        }
        server.route("POST", "/crash-log/v2.0/log/target") { call ->
            val known = call.json().optString("service_id") == server.settings.optString("service_id")
            server.reply(value = JSONObject().put("target", tracesWanted && known))
        }
        server.route("POST", "/multiline/std_stove") { call ->
            JSONArray(call.body).let { logs -> for (i in 0 until logs.length()) platformLogs.add(logs.getJSONObject(i)) }
            server.reply()
        }
        server.route("POST", "/gamelog/v2.0/setgamelog") { call ->
            if (call.headers["authorization"].orEmpty().startsWith("bearer ")) server.reply() else server.reply(401, "unauthorized")
        }
        server.route("GET", "/latency-map") {
            server.ok(JSONObject().put("platform", "standin").put("region", server.settings.optString("nation")))
        }
    }
}
