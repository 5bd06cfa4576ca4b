package com.fenvozo.auth.google

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import com.fenvozo.auth.google.databinding.StoveAuthGoogleWebSignInBinding
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogTag
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result

/**
 * Watches Google's sign-in pages for the callback URL, which ends the sign-in: with its code, or
 * canceled (error=access_denied), or with the error it names.
 */
internal class GoogleWebViewClient(
    private val binding: StoveAuthGoogleWebSignInBinding,
    private val activity: GoogleWebSignInActivity,
    private val callbackUrl: String
) : WebViewClient() {

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        // The query (the code) stays out of the log.
        Logger.trace(null, "GoogleWebViewClient.onPageStarted", logTagList(LogTag.WEBVIEW), mapOf("url" to url.substringBefore('?')))
        if (!url.startsWith(callbackUrl)) {
            super.onPageStarted(view, url, favicon)
            return
        }

        binding.webView.stopLoading()
        val uri = Uri.parse(url)
        val code = uri.getQueryParameter("code")
        val error = uri.getQueryParameter("error")
        activity.setCallbackAndFinish(
            when {
                code != null -> { { GoogleProvider.loginResult(Result.successResult, mapOf("code" to code, "redirect_uri" to callbackUrl)) } }
                error == "access_denied" -> GoogleLoginResultAction(Result.canceledResult)
                else -> GoogleLoginResultAction(GoogleProvider.makeServerErrorResult(error ?: ""))
            }
        )
    }
}
