/*
 * The sign-in services' endpoints of the platform stand-in. Twitter's OAuth 1 server (the SDK reads
 * its address from the constant twitter_url, pointed here): request_token, the authorize page as
 * the user answers it (SignInUser), and access_token; each token only once, for the consumer and
 * verifier it was given for. For the sign-in server, the authcodes of the companion app and the
 * codes of Google's sign-in page ([grants]) stand for the user they were given to.
 */
package standin

import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object ProviderEndpoints {
    /** A Twitter request token: its consumer and callback, and the verifier once the user approved. */
    class RequestToken(val consumerKey: String, val callback: String) {
        var verifier: String? = null
    }

    val requestTokens = ConcurrentHashMap<String, RequestToken>()

    /** Authcodes and codes, to the user id they stand for. */
    val grants = ConcurrentHashMap<String, String>()

    fun register(server: PlatformServer) {
        server.settings.put("twitter_url", server.url)
        fun form(vararg pairs: Pair<String, String>) =
            Reply(200, pairs.joinToString("&") { "${it.first}=${it.second}" }, "application/x-www-form-urlencoded")
        fun oauth(call: Call) = Regex("(\\w+)=\"([^\"]*)\"").findAll(call.headers["authorization"].orEmpty())
            .associate { it.groupValues[1] to URLDecoder.decode(it.groupValues[2], "UTF-8") }
        val unauthorized = Reply(401, "{\"errors\":[{\"code\":32,\"message\":\"Could not authenticate you.\"}]}")

        server.route("POST", "/oauth/request_token") { call ->
            val header = oauth(call)
            val consumerKey = header["oauth_consumer_key"].orEmpty()
            val callback = header["oauth_callback"].orEmpty()
            if (consumerKey.isEmpty() || callback.isEmpty() || header["oauth_signature"].isNullOrEmpty()) return@route unauthorized
            val token = UUID.randomUUID().toString()
            requestTokens[token] = RequestToken(consumerKey, callback)
            form("oauth_token" to token, "oauth_token_secret" to UUID.randomUUID().toString(), "oauth_callback_confirmed" to "true")
        }
        // The page answers with the address it sends the user to (text/uri-list).
        server.route("GET", "/oauth/authorize") { call ->
            val token = call.query["oauth_token"].orEmpty()
            val request = requestTokens[token] ?: return@route Reply(404, "unknown oauth_token")
            val next = if (SignInUser.cancels) "${request.callback}?denied=$token" else {
                request.verifier = UUID.randomUUID().toString()
                "${request.callback}?oauth_token=$token&oauth_verifier=${request.verifier}"
            }
            Reply(200, next, "text/uri-list")
        }
        server.route("POST", "/oauth/access_token") { call ->
            val header = oauth(call)
            val request = requestTokens[header["oauth_token"].orEmpty()]
            val verifier = call.body.substringAfter("oauth_verifier=")
            if (request == null || request.verifier != verifier || request.consumerKey != header["oauth_consumer_key"] || header["oauth_signature"].isNullOrEmpty()) {
                return@route unauthorized
            }
            requestTokens.remove(header["oauth_token"])
            form("oauth_token" to "${SignInUser.id}-${UUID.randomUUID()}", "oauth_token_secret" to UUID.randomUUID().toString(),
                "user_id" to SignInUser.id, "screen_name" to SignInUser.id)
        }
        // Registration, sign-in and links: a grant in the body (the app's authcode, Google's code) is its user.
        for (path in listOf("/mauth/v5/member", "/sign/v2.0/game/user", "/sign/v2.0/game/signin", "/sign/v1.0/game/link_member", "/sign/v1.0/game/link_channel")) {
            val handler = server.routes.first { it.first == "POST" && it.second == path }.third
            server.route("POST", path) { call ->
                val body = call.json()
                val user = grants[body.optString("authcode")] ?: grants[body.optString("code")]
                handler(if (user == null) call else Call(call.method, call.path, call.query, call.headers, body.put("user_id", user).toString()))
            }
        }
    }
}
