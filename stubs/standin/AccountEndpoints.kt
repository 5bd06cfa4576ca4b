/*
 * The account endpoints of the platform stand-in that the auth UI calls: an account's e-mail
 * address and whether it is verified, verification mails (sessions) to it or to another address
 * and their status, the password-reset mail, and the member web pages of devices and identity
 * verification. An e-mail account's address is the user id of its e-mail provider (account type 1)
 * in AuthEndpoints. A test opens a mail's link with [openMail].
 */
package standin

import org.json.JSONObject
import java.util.UUID

object AccountEndpoints {
    class Session(val userId: Long, val email: String, var verified: Boolean = false)

    val sessions = mutableMapOf<String, Session>()
    /** (member number, address) of the verified addresses. */
    val verified = mutableSetOf<Pair<Long, String>>()
    /** The addresses a password-reset mail went to. */
    val resetMails = mutableListOf<String>()

    fun reset() = synchronized(this) { sessions.clear(); verified.clear(); resetMails.clear() }

    /** What the link in the mail of the session does: the address is verified. */
    fun openMail(session: String) = synchronized(this) {
        sessions[session]!!.let { it.verified = true; verified.add(it.userId to it.email) }
    }

    private fun emailOf(account: AuthEndpoints.Account) =
        account.providers.firstOrNull { it.getInt("account_type") == 1 }?.getString("provider_user_id").orEmpty()

    fun register(server: PlatformServer) {
        server.settings.put("stove_device_web_url", "${server.url}/auth/device")
        server.settings.put("stove_identification_web_url", "${server.url}/auth/identification")

        server.route("GET", "/mauth/v3/certified_email/member_no/") { call ->
            synchronized(this) {
                val account = AuthEndpoints.bearer(call)?.takeIf { it.userId.toString() == call.path.substringAfterLast("/") }
                    ?: return@synchronized server.ok(JSONObject().put("return_code", 44008).put("return_message", "invalid token"))
                val email = emailOf(account)
                server.ok(JSONObject().put("return_code", 0).put("return_message", "success")
                    .put("certified_email", (account.userId to email) in verified).put("email", email))
            }
        }
        // A mail to the given address, or else to the account's own; 46007 when that one is verified already.
        server.route("POST", "/auth-secure/v1.0/email/session") { call ->
            synchronized(this) {
                val account = AuthEndpoints.bearer(call) ?: return@synchronized server.reply(44008, "invalid token")
                val email = call.json().optString("email").ifEmpty { emailOf(account) }
                if ((account.userId to email) in verified) return@synchronized server.reply(46007, "email already verified")
                val session = UUID.randomUUID().toString()
                sessions[session] = Session(account.userId, email)
                server.reply(value = JSONObject().put("session", session))
            }
        }
        server.route("GET", "/auth-secure/v1.0/email/session/status") { call ->
            synchronized(this) {
                val session = sessions[call.query["session"]] ?: return@synchronized server.reply(46207, "session expired")
                server.reply(value = JSONObject().put("status", if (session.verified) "VERIFIED" else "WAITING"))
            }
        }
        server.route("POST", "/mmember/v3/password/reset") { call ->
            synchronized(this) {
                val email = call.json().optString("email")
                if (AuthEndpoints.accounts.none { emailOf(it) == email }) return@synchronized server.reply(46001, "no such member")
                resetMails.add(email)
                server.reply()
            }
        }
        // The member web pages only close themselves or send what they got; the SDK answers through _StoveJSBridge.
        server.route("GET", "/auth/device") {
            Reply(200, "<html><body><button onclick=\"_StoveJSBridge.invoke('closeWebview', null, null)\">Close</button></body></html>", "text/html")
        }
        server.route("GET", "/auth/identification") { call ->
            val state = JSONObject().put("verified", true).put("compare_identifier", call.query["compare_identifier"]).toString()
            Reply(200, "<html><body><button onclick='_StoveJSBridge.invoke(\"sendingDataToClient\", ${JSONObject.quote(state)}, null)'>Verify</button></body></html>", "text/html")
        }
    }
}
