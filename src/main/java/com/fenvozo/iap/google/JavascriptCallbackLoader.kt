/*
 * A no-argument function that, when invoked, loads the script built from the stored callback id,
 * result and error.
 */
package com.fenvozo.iap.google

import com.fenvozo.iap.internal.JavaScriptInterface

internal class JavascriptCallbackLoader(
    private val activity: RepaymentActivity,
    private val callbackId: String,
    private val result: String,
    private val error: String?
) : () -> Unit {
    override fun invoke() {
        // Does nothing when the binding or its web view is null.
        activity.binding?.webView?.loadUrl(
            JavaScriptInterface.makeJavascriptCallback(
                callbackId,
                result,
                error
            )
        )
    }
}
