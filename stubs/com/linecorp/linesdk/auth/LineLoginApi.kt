/*
 * Stand-in for the LINE SDK's login (com.linecorp.linesdk.auth): the members the SDK calls. The
 * login intent opens LoginScreen, which stands in for LINE's login screen and answers as the user
 * would (standin.SignInUser): signed in as that user, with an ID token for the channel, or canceled.
 */
package com.linecorp.linesdk.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.LineIdToken
import com.linecorp.linesdk.LineProfile
import com.linecorp.linesdk.Scope
import standin.SignInUser
import java.util.Locale
import java.util.UUID

class LineAuthenticationConfig private constructor(val channelId: String) {
    class Builder(private val channelId: String) {
        fun build() = LineAuthenticationConfig(channelId)
    }
}

class LineAuthenticationParams private constructor(val scopes: List<Scope>) {
    class Builder {
        private var scopes = listOf<Scope>()
        fun scopes(scopes: List<Scope>) = apply { this.scopes = scopes }
        fun uiLocale(locale: Locale) = this
        fun build() = LineAuthenticationParams(scopes)
    }
}

class LineLoginResult(val responseCode: LineApiResponseCode, val lineProfile: LineProfile?, val lineIdToken: LineIdToken?)

object LineLoginApi {
    @JvmStatic
    fun getLoginIntent(context: Context, config: LineAuthenticationConfig, params: LineAuthenticationParams): Intent =
        Intent(context, LoginScreen::class.java).putExtra("channelId", config.channelId)

    /** No answer (the screen was left) counts as canceled. */
    @JvmStatic
    fun getLoginResultFromIntent(intent: Intent?): LineLoginResult {
        val userId = intent?.getStringExtra("userId") ?: return LineLoginResult(LineApiResponseCode.CANCEL, null, null)
        return LineLoginResult(LineApiResponseCode.SUCCESS, LineProfile(userId), LineIdToken(intent.getStringExtra("idToken")!!))
    }
}

class LoginScreen : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!SignInUser.cancels) {
            val channelId = intent.getStringExtra("channelId")
            setResult(RESULT_OK, Intent().putExtra("userId", SignInUser.id).putExtra("idToken", "$channelId.${SignInUser.id}.${UUID.randomUUID()}"))
        }
        finish()
    }
}
