/*
 * The e-mail calls of the auth UI on the gateway (email/AccountGateway), with the signed-in token: the
 * account's address and whether it is verified, a verification mail to the account's address or to
 * another one (the result's userInfo carries the mail's session), whether the mail of a session has
 * been confirmed, and a password-reset mail. Each calls back on the UI thread.
 */
package com.fenvozo.auth.ui.email

import android.content.Context
import com.fenvozo.auth.Auth
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.localization.Localization
import com.fenvozo.base.result.Result
import com.fenvozo.log.Log
import com.fenvozo.log.LogEvent
import org.json.JSONObject

object Email {
    private fun serverUrl() = Constants.get("gateway_url", "https://api.platform.example")

    private fun headers(context: Context) =
        AccountGateway.makeHeaders(context, Auth.accessToken?.token, Localization.getLanguageString(context))

    /** The result of the call named name, as a log event of that name. */
    fun logResult(context: Context, name: String, result: Result) {
        Log.add(context, LogEvent(name, result.toJSONObject()))
    }

    /** (result, whether the address is verified, the address) of the signed-in account. */
    fun certifiedEmail(context: Context, listener: (Result, Boolean?, String?) -> Unit) {
        AccountGateway.certifiedEmail(serverUrl(), Auth.accessToken?.user?.memberNumber ?: 0, headers(context)) { result, certified, email ->
            ThreadHelper.runOnUiThread { listener(result, certified, email) }
        }
    }

    fun verify(context: Context, listener: (Result) -> Unit) {
        AccountGateway.verificationSession(serverUrl(), headers(context), JSONObject(), EmailVerifyHandler(context, listener))
    }

    fun verifyAnother(context: Context, email: String, listener: (Result) -> Unit) {
        AccountGateway.verificationSession(serverUrl(), headers(context), JSONObject().put("email", email), EmailVerifyAnotherHandler(context, listener))
    }

    /** (result, whether the mail of the session has been confirmed, the session's status). */
    fun fetchVerified(context: Context, session: String, listener: (Result, Boolean?, String?) -> Unit) {
        AccountGateway.verificationStatus(serverUrl(), session, headers(context), JSONObject()) { result, status ->
            ThreadHelper.runOnUiThread { listener(result, status?.let { it == "VERIFIED" }, status) }
        }
    }

    fun findPassword(context: Context, email: String, listener: (Result) -> Unit) {
        AccountGateway.findPassword(serverUrl(), headers(context), JSONObject().put("email", email)) { result ->
            logResult(context, "Email.findPassword", result)
            ThreadHelper.runOnUiThread { listener(result) }
        }
    }
}
