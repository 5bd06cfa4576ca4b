/*
 * Shows the Twitter authorize page in a fullscreen WebView and reports the outcome to
 * TwitterProvider.loginResult. The page is loaded with the request token from the intent. Each
 * page start whose URL begins with the lowercased callback is parsed as the redirect: success with
 * token and verifier, or cancel when denied is set. The close button, back, and any destroy not
 * preceded by finish() give cancel. The chosen result is kept in finishCallback and run only in
 * onDestroy, and the system bars are hidden again whenever focus returns or the fullscreen flag is
 * cleared.
 */
package com.fenvozo.auth.twitter

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.fenvozo.auth.twitter.databinding.StoveAuthTwitterLoginBinding
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.LogTag
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result
import java.util.Locale

internal class TwitterLoginActivity : Activity() {

    companion object {

        /**
         * Stores cancel before finishing so onDestroy delivers it.
         */
        private fun onCloseClicked(activity: TwitterLoginActivity, v: View) {
            activity.finishCallback = {
                TwitterProvider.loginResult(Result.canceledResult, emptyMap())
            }
            activity.finish()
        }

        // Re-apply immersive mode whenever the fullscreen flag gets cleared.
        @Suppress("DEPRECATION")
        private fun onSystemUiVisibilityChanged(activity: TwitterLoginActivity, visibility: Int) {
            if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                activity.hideSystemUi()
            }
        }

        /**
         * Sticky immersive mode hides the status and navigation bars, which reappear only briefly
         * after a swipe; the layout flags keep content laid out as if the bars were absent.
         */
        @Suppress("DEPRECATION")
        private fun applyImmersiveMode(
            view: View
        ) {
            view.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }
    }

    private val logTag = "TwitterLoginActivity"

    /**
     * The pending result, set by whichever path ends the screen and consumed once in onDestroy.
     */
    private var finishCallback: (() -> Unit)? = null

    /**
     * Records that finish() was called; onDestroy uses it to tell a deliberate close from a
     * destroy started elsewhere.
     */
    private var finishing = false

    override fun finish() {
        super.finish()
        this.finishing = true
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The callback is read only in onDestroy, so assigning it after super still takes effect
        // when the destroy follows.
        super.onBackPressed()
        this.finishCallback = {
            TwitterProvider.loginResult(Result.canceledResult, emptyMap())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = StoveAuthTwitterLoginBinding.inflate(this@TwitterLoginActivity.layoutInflater)
        setContentView(binding.root)

        val requestToken = intent.getStringExtra(TwitterAuthorization.OauthTokenKey) ?: ""
        val callback = intent.getStringExtra(TwitterAuthorization.OauthCallbackKey) ?: ""

        // The page URL itself is not lowercased, so the prefix match is case-sensitive on that
        // side; an empty callback extra makes every URL match.
        val lowerCallback = callback.lowercase(Locale.US)

        binding.closeButton.setOnClickListener { v ->
            onCloseClicked(this@TwitterLoginActivity, v)
        }

        binding.webView.settings.javaScriptEnabled = true

        binding.webView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                binding.titleText.text = binding.webView.title
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                // Logs only the part before '?', so query values such as the token stay out of the
                // log.
                Logger.trace(
                    null, "$logTag.onPageStarted",
                    tags = logTagList(LogTag.WEBVIEW),
                    params = mapOf(
                        "url" to url.substringBefore('?')
                    )
                )

                when {
                    // A matching URL is handled here and never passed to super.
                    url.startsWith(lowerCallback) -> {
                        val uri = Uri.parse(url)
                        val denied = uri.getQueryParameter("denied")

                        when (denied ?: "") {
                            "" -> {
                                val token =
                                    uri.getQueryParameter(TwitterAuthorization.OauthTokenKey)
                                        ?: ""
                                val verifier =
                                    uri.getQueryParameter(TwitterAuthorization.OauthTokenVerifierKey)
                                        ?: ""
                                this@TwitterLoginActivity.finishCallback = {
                                    TwitterProvider.loginResult(
                                        Result.successResult,
                                        mapOf(
                                            TwitterAuthorization.OauthTokenKey to token,
                                            TwitterAuthorization.OauthTokenVerifierKey to verifier
                                        )
                                    )
                                }
                                this@TwitterLoginActivity.finish()
                            }
                            else -> {
                                this@TwitterLoginActivity.finishCallback = {
                                    TwitterProvider.loginResult(
                                        Result.canceledResult,
                                        emptyMap()
                                    )
                                }
                                this@TwitterLoginActivity.finish()
                            }
                        }
                    }

                    else -> {
                        super.onPageStarted(view, url, favicon)
                    }
                }
            }
        }

        binding.webView.loadUrl("${TwitterProvider.TwitterServerUrl}/oauth/authorize?${TwitterAuthorization.OauthTokenKey}=$requestToken")
    }

    override fun onDestroy() {
        super.onDestroy()

        // A destroy without finish() replaces any stored result with cancel.
        if (!this.finishing) {
            this.finishCallback = {
                TwitterProvider.loginResult(Result.canceledResult, emptyMap())
            }
        }

        // Cleared before invoking so the result is delivered at most once.
        this.finishCallback?.let {
            this.finishCallback = null
            it.invoke()
        }
    }

    override fun onResume() {
        super.onResume()

        Logger.trace(LogLevel.INFO, logTag, logTagList(LogTag.VIEW))

        // Restores fullscreen through onSystemUiVisibilityChanged whenever the bars become
        // visible.
        window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            onSystemUiVisibilityChanged(
                this,
                visibility
            )
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            this.hideSystemUi()
        }
    }

    private fun hideSystemUi() {
        // Posted so the flags are set on a later main-thread message rather than inside the
        // callback that triggered it.
        window.decorView.post {
            applyImmersiveMode(
                window.decorView
            )
        }
    }
}
