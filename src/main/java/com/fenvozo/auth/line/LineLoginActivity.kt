/*
 * Runs the Line SDK login screen and turns its result into a provider callback delivered from
 * onDestroy. onCreate reads the channel id and scope names from the intent, builds the SDK config
 * and params, and starts the login intent for a result. onActivityResult maps success, cancel or
 * any other code to an action and finishes. onDestroy runs the stored action once, substituting
 * the abort action when the activity was destroyed without finish().
 */
package com.fenvozo.auth.line

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.auth.LineAuthenticationConfig
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi
import com.fenvozo.base.localization.Localization
import com.fenvozo.base.log.Logger

class LineLoginActivity : Activity() {
    private val logTag = "LineLoginActivity"
    private var finished = false
    private var channelId: String = ""
    private var finishCallback: (() -> Unit)? = null

    override fun finish() {
        super.finish()
        finished = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val result = LineLoginApi.getLoginResultFromIntent(data)

        Logger.trace(null, "$logTag.onActivityResult", null, mapOf("login_result" to result.responseCode.toString()), null)

        when (result.responseCode) {
            LineApiResponseCode.SUCCESS -> {
                val userId = result.lineProfile?.userId ?: ""
                val token = result.lineIdToken?.rawString ?: ""

                Logger.trace(null, "$logTag.onActivityResult", null, mapOf("user_id" to userId), null)

                // Both user_id and password carry the Line user id; token is the raw ID token
                // string, empty when the SDK gives none.
                val map = mapOf(
                    "user_id" to userId,
                    "password" to userId,
                    "token" to token,
                    "sns_client_id" to channelId
                )

                finishCallback = LineLoginSuccessAction(map)
                finish()
            }
            LineApiResponseCode.CANCEL -> {
                finishCallback = LineLoginCancelAction
                finish()
            }
            else -> {
                // Any code other than SUCCESS or CANCEL becomes a server error carrying the
                // response code text.
                finishCallback = LineLoginErrorAction(result)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        channelId = intent.getStringExtra("channelId") ?: ""

        val scopeNames = intent.getStringArrayExtra("scopes") ?: arrayOf()
        // PROFILE is always requested; each intent scope name is added only when Scope.findScope
        // recognises it, so unknown names are dropped.
        val scopes = mutableListOf<Scope>(
            Scope.PROFILE
        )

        scopeNames.forEach { name ->
            Scope.findScope(name)?.run {
                scopes.add(this)
            }
        }

        Logger.trace(null, "$logTag.onCreate", null, mapOf("channel_id" to channelId, "scopes" to scopes), null)

        val lineAuthenticationConfig = LineAuthenticationConfig.Builder(channelId).build()
        val lineAuthenticationParams =
            LineAuthenticationParams.Builder()
                .scopes(scopes)
                .uiLocale(Localization.getLanguageLocale(applicationContext))
                .build()
        val loginIntent = LineLoginApi.getLoginIntent(applicationContext, lineAuthenticationConfig, lineAuthenticationParams)
        startActivityForResult(loginIntent, LineProvider.RequestCodeSignIn)
    }

    override fun onDestroy() {
        super.onDestroy()
        // An activity destroyed without finish() reports an aborted login instead of any stored
        // action.
        if (!finished) {
            finishCallback = LineLoginAbortAction
        }

        // Clearing before the call keeps the stored action from running twice.
        finishCallback?.let {
            finishCallback = null
            it()
        }
    }
}
