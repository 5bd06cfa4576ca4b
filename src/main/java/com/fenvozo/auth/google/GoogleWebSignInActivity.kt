/*
 * Runs a Google OAuth sign-in page in a full-screen web view and reports how it ended only from
 * onDestroy. Each exit path stores a callback in finishCallback and calls finish(). finish() marks
 * the activity finished, and onDestroy runs the stored callback once, replacing it with an abort
 * action when the activity is destroyed without finish(). The web view client receives the
 * activity so it can call setCallbackAndFinish with its own result. System bars are hidden
 * whenever the window gains focus and again whenever they reappear.
 */
package com.fenvozo.auth.google

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View
import com.fenvozo.auth.google.databinding.StoveAuthGoogleWebSignInBinding
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.LogTag
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.util.Utils

/**
 * Signs in with a Google account through a web view and reports the outcome when the activity is destroyed.
 */
internal class GoogleWebSignInActivity : Activity() {
    private val logTag = "GoogleWebSignInActivity"

    /**
     * Set by finish(); if it is still false in onDestroy, the outcome is reported as aborted.
     */
    private var finished = false
    private var finishCallback: (() -> Unit)? = null

    override fun finish() {
        super.finish()
        finished = true
    }

    /**
     * The default back handling finishes the activity, so the back-pressed action replaces any
     * earlier callback and runs in onDestroy.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishCallback = GoogleBackPressedAction
    }

    // Used by the web view client to finish with a result.
    internal fun setCallbackAndFinish(callback: () -> Unit) {
        finishCallback = callback
        finish()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = StoveAuthGoogleWebSignInBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val clientId = intent.getStringExtra("clientId") ?: ""
        val callbackUrl = intent.getStringExtra("callbackUrl") ?: ""
        Logger.trace(null, "$logTag.onCreate", null, mapOf("client_id" to clientId, "callback_url" to callbackUrl), null)

        binding.closeButton.setOnClickListener { onCloseClicked(this, it) }

        // Both extras are needed to build the authorization URL; a missing or empty one ends the
        // activity at once with the invalid-arguments action.
        if (clientId.isNotEmpty() && callbackUrl.isNotEmpty()) {
            binding.webView.settings.javaScriptEnabled = true
            binding.webView.webViewClient = GoogleWebViewClient(binding, this, callbackUrl)

            // The callback URL is percent-encoded because it is sent as the redirect_uri query
            // value.
            val encodedCallbackUrl = Utils.percentEncode(callbackUrl)
            val url =
                "https://accounts.google.com/o/oauth2/v2/auth?scope=email&response_type=code&state=stove-$packageName&redirect_uri=$encodedCallbackUrl&client_id=$clientId"
            Logger.trace(null, "$logTag.onCreate", null, mapOf("url" to url), null)
            binding.webView.loadUrl(url)
        } else {
            finishCallback = GoogleInvalidArgsAction
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        if (!finished) {
            finishCallback = GoogleAbortAction
        }

        // The callback is cleared before it runs, so the stored action runs at most once.
        finishCallback?.let {
            finishCallback = null
            it()
        }
    }

    override fun onResume() {
        super.onResume()
        Logger.trace(LogLevel.INFO, logTag, logTagList(LogTag.VIEW), null, null)
        window.decorView.setOnSystemUiVisibilityChangeListener { onSystemUiVisibilityChanged(this, it) }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUi()
        }
    }

    @SuppressLint("InlinedApi")
    private fun hideSystemUi() {
        val decorView = window.decorView
        decorView.post { applyImmersiveFlags(decorView) }
    }

    private companion object {
        private fun onCloseClicked(activity: GoogleWebSignInActivity, view: View) {
            activity.finishCallback = GoogleCloseAction
            activity.finish()
        }

        private fun applyImmersiveFlags(view: View) {
            view.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
        }

        private fun onSystemUiVisibilityChanged(activity: GoogleWebSignInActivity, visibility: Int) {
            // If the full-screen flag is still set the bars are already hidden and nothing is
            // done; otherwise they are hidden again.
            if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) != 0) {
                return
            }
            activity.hideSystemUi()
        }
    }
}
