/*
 * The platform stand-in's endpoints, one register call for each area of the SDK.
 */
package standin

import org.json.JSONObject

object Endpoints {
    fun register(server: PlatformServer) {
        val url = server.url
        server.settings.apply {
            for (key in listOf("gateway_url", "mega_gateway_url", "stove_login_web_url", "auth_sign_url", "log_url", "game_log_url")) {
                put(key, url)
            }
            put("service_id", "sample-service")
            put("client_id", "sample-client")
            put("market_game_id", "sample-game")
            put("nation", "KR")
            put("lang", "ko")
            put("timezone", "Asia/Seoul")
            put("utc_offset", "540")
            put("ip", "127.0.0.1")
            put("environment", "live")
        }
        // Constants.init: the settings above, as one flat object.
        server.route("GET", "/constants") { server.ok(JSONObject(server.settings.toString())) }
        PushEndpoints.register(server)
        LogEndpoints.register(server)
        IapEndpoints.register(server)
        AuthEndpoints.register(server)
        ProviderEndpoints.register(server)
        AccountEndpoints.register(server)
    }
}
