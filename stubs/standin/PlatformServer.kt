/*
 * Stand-in for the platform's servers (constants, gateways, log and billing hosts): a small HTTP
 * server on 127.0.0.1 that the start and the tests run in process. The constants it hands out
 * point every server URL the SDK reads back at itself. Each area of the SDK registers its
 * endpoints through [route]; every request and its body are kept in [received] so a run can
 * show what was sent.
 */
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class Call(val method: String, val path: String, val query: Map<String, String>, val headers: Map<String, String>, val body: String) {
    fun json(): JSONObject = if (body.isBlank()) JSONObject() else JSONObject(body)
}

class Reply(val status: Int, val body: String, val contentType: String = "application/json")

object PlatformServer {
    private var server: HttpServer? = null
    val routes = CopyOnWriteArrayList<Triple<String, String, (Call) -> Reply>>()
    val received = CopyOnWriteArrayList<Call>()

    /** Constants that Constants.init hands to the SDK; URL values are filled in by [start]. */
    val settings = JSONObject()

    val url: String get() = "http://127.0.0.1:${server!!.address.port}"

    /** Answers [method] requests whose path starts with [pathPrefix]; the last match registered wins. */
    fun route(method: String, pathPrefix: String, handler: (Call) -> Reply) {
        routes.add(0, Triple(method, pathPrefix, handler))
    }

    fun ok(json: JSONObject = JSONObject()) = Reply(200, json.toString())

    /** The platform's answer: {"code", "message", "value"}; code 0 is success. */
    fun reply(code: Int = 0, message: String = "success", value: Any? = null) =
        ok(JSONObject().put("code", code).put("message", message).put("value", value))

    @Synchronized
    fun start(): String {
        server?.let { return url }
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.executor = Executors.newCachedThreadPool()
        http.createContext("/") { exchange -> answer(exchange) }
        http.start()
        server = http
        Endpoints.register(this)
        return url
    }

    private fun answer(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val query = uri.rawQuery.orEmpty().split("&").filter { it.contains("=") }.associate {
            val (key, value) = it.split("=", limit = 2)
            java.net.URLDecoder.decode(key, "UTF-8") to java.net.URLDecoder.decode(value, "UTF-8")
        }
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString(",") }
        val call = Call(exchange.requestMethod, uri.path, query, headers, exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        received.add(call)
        val handler = routes.firstOrNull { (method, prefix, _) -> method == call.method && call.path.startsWith(prefix) }?.third
        val reply = try {
            handler?.invoke(call) ?: Reply(404, JSONObject().put("code", 404).put("message", "no route for ${call.method} ${call.path}").toString())
        } catch (e: Exception) {
            Reply(500, JSONObject().put("code", 500).put("message", e.toString()).toString())
        }
        val bytes = reply.body.toByteArray()
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
