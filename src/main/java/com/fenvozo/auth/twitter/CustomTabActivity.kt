/*
 * Runs the Twitter authorize step in a Custom Tab and turns its outcome into a call to
 * TwitterProvider.loginResult. A start intent with no action or data but an oauth_token extra
 * opens the authorize page. A VIEW intent with data is read as the redirect: success with token
 * and verifier, or cancel when denied is set. Coming back to this activity after it was stopped,
 * with no redirect, counts as cancel. Each outcome is stored in pendingCallback before finish(),
 * and the callback runs only in onDestroy.
 */
package com.fenvozo.auth.twitter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsIntent
import com.fenvozo.base.result.Result

internal class CustomTabActivity : Activity() {

    /**
     * Holds the result to deliver from onDestroy; it is cleared before it is invoked, so it runs
     * at most once per instance.
     */
    private var pendingCallback: (() -> Unit)? = null
    /**
     * Set once the activity leaves the foreground, such as when the Custom Tab covers it; onResume
     * reads it to detect a return with no redirect.
     */
    private var stopped = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.handleIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        this.pendingCallback?.let {
            this.pendingCallback = null
            it.invoke()
        }
    }

    override fun onResume() {
        super.onResume()
        // Resumed after the custom tab was shown without a redirect back: treat as canceled.
        if (this.stopped) {
            this.pendingCallback = {
                TwitterProvider.loginResult(Result.canceledResult, emptyMap())
            }
            this.finish()
        }
    }

    override fun onStop() {
        super.onStop()
        this.stopped = true
    }

    private fun handleIntent(intent: Intent) {
        val action = intent.action
        val uri = intent.data
        val requestToken = intent.getStringExtra(TwitterAuthorization.OauthTokenKey)

        when {
            action == null || uri == null -> {
                if (requestToken != null) {
                    val customTabsIntent = CustomTabsIntent.Builder()
                        .build()
                    // Needed because launchUrl below is given the application context rather than
                    // this activity.
                    customTabsIntent.intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                    )
                    // Pins the tab to the package TwitterProvider returns; when that is null the
                    // system picks the browser.
                    TwitterProvider.getCustomTabsPackage(this.applicationContext)?.let {
                        customTabsIntent.intent.setPackage(it)
                    }
                    customTabsIntent.launchUrl(
                        this.applicationContext,
                        Uri.parse("${TwitterProvider.TwitterServerUrl}/oauth/authorize?${TwitterAuthorization.OauthTokenKey}=$requestToken")
                    )
                    return
                }
                // Without a request token there is nothing to open, so the activity closes without
                // setting any result callback.
                this.finish()
                return
            }
            action == Intent.ACTION_VIEW -> {
                when (uri.getQueryParameter("denied")) {
                    // A missing or empty denied parameter means success; token and verifier fall
                    // back to empty strings when absent.
                    null, "" -> {
                        val token =
                            uri.getQueryParameter(TwitterAuthorization.OauthTokenKey) ?: ""
                        val verifier =
                            uri.getQueryParameter(TwitterAuthorization.OauthTokenVerifierKey) ?: ""
                        this.pendingCallback = {
                            TwitterProvider.loginResult(
                                Result.successResult,
                                mapOf(
                                    TwitterAuthorization.OauthTokenKey to token,
                                    TwitterAuthorization.OauthTokenVerifierKey to verifier
                                )
                            )
                        }
                        this.finish()
                    }
                    else -> {
                        this.pendingCallback = {
                            TwitterProvider.loginResult(Result.canceledResult, emptyMap())
                        }
                        this.finish()
                    }
                }
            }
        }
    }
}
