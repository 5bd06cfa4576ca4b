/*
 * The sign-in endpoints of the platform stand-in: game accounts with their providers, platform
 * members, access and refresh tokens, links, withdrawals, dormant and unregistering accounts,
 * sanctions, captcha keys, terms and their agreements, the maintenance white list and temp codes.
 * Everything is kept in memory, so a login, a link and a refresh agree with each other. A test
 * puts an account into a state (dormant, unregistering, sanctioned, game withdrawal) through
 * [Account], or asks for a captcha with [captchaRequired].
 */
package standin

import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

object AuthEndpoints {
    class Account(val userId: Long) {
        /** {provider_cd, provider_user_id, account_type, provider_type MAIN|SUB} */
        val providers = mutableListOf<JSONObject>()
        var state = ""   // "", "dormant" (44000), "unregistering" (44001), "sanctioned" (43104)
        var gameWithdrawAt: Long? = null
        val agreedTerms = mutableSetOf<Int>()
        val main get() = providers.first { it.getString("provider_type") == "MAIN" }
    }

    val accounts = mutableListOf<Account>()
    /** Platform members ("account_type:user_id") with the terms they agreed to, made by /mauth/v5/member. */
    val members = mutableMapOf<String, List<Int>>()
    /** Access and refresh tokens, and the temporary tokens of 44000/44001, to their accounts. */
    val tokens = mutableMapOf<String, Account>()
    val refreshTokens = mutableMapOf<String, Account>()
    val captchaKeys = mutableSetOf<String>()
    var captchaRequired = false
    val whiteListDevices = mutableSetOf<String>()
    private var nextUserId = 1000L

    /** The platform's terms (service id of the live environment) and the game's. */
    val terms = mapOf(
        "10" to listOf(Triple(1, "TERMS", true), Triple(2, "PRIVACY", true), Triple(3, "NIGHT_PUSH", false)),
        "sample-service" to listOf(Triple(11, "GAME_TERMS", true), Triple(12, "MARKETING", false))
    )

    fun reset() = synchronized(this) {
        accounts.clear(); members.clear(); tokens.clear(); refreshTokens.clear(); captchaKeys.clear(); whiteListDevices.clear()
        captchaRequired = false
    }

    /** The account that the call's bearer token belongs to. */
    fun bearer(call: Call) = tokens[call.headers["authorization"].orEmpty().substringAfter("bearer ")]

    fun account(accountType: Int, userId: String) = accounts.firstOrNull { account ->
        account.providers.any { it.getInt("account_type") == accountType && it.getString("provider_user_id") == userId }
    }

    private fun provider(body: JSONObject, main: Boolean) = JSONObject().put("provider_cd", body.optString("provider_cd"))
        .put("provider_user_id", body.getString("user_id")).put("account_type", body.getInt("account_type"))
        .put("provider_type", if (main) "MAIN" else "SUB")

    /** The reply value of a sign-in: new tokens for the account. */
    private fun tokenValue(account: Account): JSONObject {
        val accessToken = UUID.randomUUID().toString()
        val refreshToken = UUID.randomUUID().toString()
        tokens[accessToken] = account
        refreshTokens[refreshToken] = account
        return JSONObject().put("access_token", accessToken).put("expires_in", "3600").put("refresh_token", refreshToken)
            .put("user", JSONObject().put("user_id", account.userId.toString()).put("providers", JSONArray(account.providers)))
            .put("member", JSONObject().put("account_type", account.main.getInt("account_type")).put("person_verify_yn", "N")
                .put("country_cd", "KR").put("provider_user_id", account.main.getString("provider_user_id")).put("email_verify_yn", "N"))
    }

    /** The terms_no agreed to in a registration's terms_agree: [{service_id, terms: [{terms_no, agree_yn}]}]. */
    private fun agreedTerms(body: JSONObject): List<Int> {
        val agreements = body.optJSONArray("terms_agree") ?: JSONArray()
        return (0 until agreements.length()).flatMap { i ->
            val list = agreements.getJSONObject(i).getJSONArray("terms")
            (0 until list.length()).map { list.getJSONObject(it) }.filter { it.getString("agree_yn") == "Y" }.map { it.getInt("terms_no") }
        }
    }

    private fun agree(account: Account, serviceId: String, choices: Map<String, Boolean>) {
        terms[serviceId].orEmpty().filter { (_, type, required) -> required || choices[type] == true }.forEach { account.agreedTerms.add(it.first) }
    }

    fun register(server: PlatformServer) {
        fun returnReply(code: Int = 0, extra: JSONObject = JSONObject()) = server.ok(extra.put("return_code", code).put("return_message", "success"))

        // Sign-in and refresh answer the account's state before its tokens.
        fun signIn(account: Account): Reply = when (account.state) {
            "dormant" -> UUID.randomUUID().toString().let {
                tokens[it] = account
                server.reply(44000, "dormant", JSONObject().put("member_no", account.userId.toString()).put("access_token", it))
            }
            "unregistering" -> UUID.randomUUID().toString().let {
                tokens[it] = account
                server.reply(44001, "unregistering", JSONObject().put("access_token", it).put("withdraw_dt", "2025-01-08").put("withdraw_request_dt", "2025-01-01"))
            }
            "sanctioned" -> server.reply(43104, "sanctioned", JSONObject().put("RESTRICT", JSONObject().put("banCd", "B${account.userId}")))
            else -> server.reply(value = tokenValue(account))
        }

        server.route("POST", "/sign/v2.0/game/signin") { call ->
            synchronized(this) {
                val body = call.json()
                val captcha = call.headers["captcha-token"]
                when {
                    captchaRequired && (captcha == null || !captchaKeys.remove(captcha)) -> server.reply(49700, "captcha required")
                    else -> account(body.getInt("account_type"), body.getString("user_id"))?.let { signIn(it) } ?: server.reply(45006, "unregistered")
                }
            }
        }
        // A game account for the provider; the one it has already signs in.
        server.route("POST", "/sign/v2.0/game/user") { call ->
            synchronized(this) {
                val body = call.json()
                val account = account(body.getInt("account_type"), body.getString("user_id")) ?: Account(nextUserId++).also {
                    it.providers.add(provider(body, true))
                    it.agreedTerms += members["${body.getInt("account_type")}:${body.getString("user_id")}"].orEmpty()
                    accounts.add(it)
                }
                account.agreedTerms += agreedTerms(body)
                signIn(account)
            }
        }
        server.route("POST", "/mauth/v5/member") { call ->
            val body = call.json()
            synchronized(this) {
                val key = "${body.getInt("account_type")}:${body.getString("user_id")}"
                if (key in members) returnReply(10124) else returnReply().also { members[key] = agreedTerms(body) }
            }
        }
        // The game refresh, and the member one of Operation.fetch without GUID.
        for (path in listOf("/sign/v2.0/game/refresh", "/sign/v2.0/mobile/refresh")) {
            server.route("POST", path) { call ->
                synchronized(this) { refreshTokens[call.json().optString("refresh_token")]?.let { signIn(it) } ?: server.reply(44008, "invalid refresh token") }
            }
        }
        // Links: link_member makes the provider the main one, link_channel adds it, del_channel takes it off.
        for (path in listOf("link_member", "link_channel", "del_channel")) {
            server.route("POST", "/sign/v1.0/game/$path") { call ->
                synchronized(this) {
                    val body = call.json()
                    val account = bearer(call) ?: return@synchronized server.reply(44008, "invalid token")
                    val type = body.getInt("account_type")
                    when {
                        path == "del_channel" -> account.providers.removeAll { it.getInt("account_type") == type && it.getString("provider_type") == "SUB" }
                        account(type, body.getString("user_id")) != null -> return@synchronized server.reply(45000, "already linked")
                        path == "link_member" -> {
                            account.providers.forEach { it.put("provider_type", "SUB") }
                            account.providers.add(provider(body, true))
                        }
                        else -> account.providers.add(provider(body, false))
                    }
                    server.reply(value = tokenValue(account))
                }
            }
        }
        server.route("POST", "/mmember/v2/platform/withdrawal") { call ->
            synchronized(this) { bearer(call)?.let { accounts.remove(it); returnReply() } ?: returnReply(44008) }
        }
        server.route("POST", "/gc/v1.1/mobile/check/") { call ->
            synchronized(this) {
                val account = bearer(call) ?: return@synchronized server.reply(44008, "invalid token")
                account.gameWithdrawAt?.let { server.reply(406710, "game withdrawal", JSONObject().put("withdraw_dt", it)) } ?: server.reply()
            }
        }
        server.route("DELETE", "/stove-terms/v3.0/withdraw/cancel") { call ->
            synchronized(this) {
                val account = bearer(call) ?: return@synchronized server.reply(44008, "invalid token")
                if (account.gameWithdrawAt == null) server.reply(70821, "no withdrawal") else server.reply().also { account.gameWithdrawAt = null }
            }
        }
        // Wake-up and unregistration cancel take the temporary token of the 44000/44001 reply.
        server.route("POST", "/mauth/v2/wakeup") { call ->
            synchronized(this) {
                bearer(call)?.takeIf { it.state == "dormant" && it.userId == call.json().getLong("member_no") }
                    ?.let { it.state = ""; returnReply() } ?: returnReply(44008)
            }
        }
        server.route("POST", "/mmember/v2/unregister/cancel") { call ->
            synchronized(this) { bearer(call)?.takeIf { it.state == "unregistering" }?.let { it.state = ""; returnReply() } ?: returnReply(44008) }
        }
        server.route("GET", "/mauth/v4/restrict") { call ->
            returnReply(extra = JSONObject().put("return_value", JSONObject().put("message", JSONObject().put("message", "restricted (${call.query["ban_cd"]})"))))
        }
        for (path in listOf("keys", "reload")) {
            server.route("POST", "/blockchecker/v1.0/captcha/$path") {
                val key = UUID.randomUUID().toString()
                synchronized(this) { captchaKeys.add(key) }
                server.reply(value = JSONObject().put("captcha_key", key).put("image_url", "${server.url}/captcha/$key.png"))
            }
        }
        server.route("GET", "/tos/v3.0/contents") { call ->
            val serviceInfos = JSONArray()
            call.query["service_id"].orEmpty().split(",").forEach { serviceId ->
                val contents = JSONArray()
                terms[serviceId].orEmpty().forEach { (number, type, required) ->
                    contents.put(JSONObject().put("terms_no", number).put("select_type", type).put("required_yn", if (required) "Y" else "N").put("title", type))
                }
                serviceInfos.put(JSONObject().put("service_id", serviceId).put("contents_list", contents))
            }
            server.reply(value = JSONObject().put("service_infos", serviceInfos))
        }
        // The exact path only: the push agreement routes share this prefix, so this one is tried last.
        server.routes.add(Triple<String, String, (Call) -> Reply>("GET", "/stove-terms/v3.0/agree") { call ->
            synchronized(this) {
                val account = bearer(call) ?: return@synchronized server.reply(44008, "invalid token")
                val list = JSONArray()
                call.query["service_id"].orEmpty().split(",").forEach { serviceId ->
                    val disagreed = terms[serviceId].orEmpty().map { it.first }.filter { it !in account.agreedTerms }
                    list.put(JSONObject().put("service_id", serviceId).put("disagree_terms_nos", JSONArray(disagreed)))
                }
                server.reply(value = JSONObject().put("list", list))
            }
        })
        server.route("POST", "/stove-terms/v3.0/agree") { call ->
            synchronized(this) {
                val account = bearer(call) ?: return@synchronized server.reply(44008, "invalid token")
                val serviceInfos = call.json().getJSONArray("service_infos")
                for (i in 0 until serviceInfos.length()) {
                    val info = serviceInfos.getJSONObject(i)
                    val selectList = info.optJSONArray("select_list") ?: JSONArray()
                    agree(account, info.getString("service_id"), (0 until selectList.length()).map { selectList.getJSONObject(it) }
                        .associate { it.getString("select_type") to (it.getString("agree_yn") == "Y") })
                }
                server.reply()
            }
        }
        server.route("GET", "/maintenance/v2.0/whiteuser/check") { call ->
            server.reply(value = JSONObject().put("is_whiteuser", call.query["device_id"] in whiteListDevices))
        }
        server.route("POST", "/mauth/v4/tempcode") { returnReply(extra = JSONObject().put("tempcode", UUID.randomUUID().toString())) }
    }
}
