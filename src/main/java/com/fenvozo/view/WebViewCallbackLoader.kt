/*
 * Returns a result to web page script. When invoked, it wraps the result's JSON under a result key
 * and turns it into a script callback string for the stored callback id. It then logs that string
 * with the action and data and loads it into the fragment's web view.
 */
package com.fenvozo.view

import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogTag
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result

import org.json.JSONObject

class WebViewCallbackLoader(
    private val callbackId: String,
    private val fragment: ViewFragment,
    private val action: String,
    private val data: String
) : (Result) -> Unit {

    override fun invoke(result: Result) {
        val results = JSONObject()
        // The page receives an object shaped like {"result": ...}, not the bare result object.
        results.put("result", result.toJSONObject())
        val callback =
            StoveJavaScriptInterface.makeJavascriptCallback(callbackId, results.toString(), null)
        // If the fragment has no web view, nothing is logged or loaded and the result is dropped.
        fragment.webView?.let { webView ->
            Logger.trace(
                null,
                "${fragment.logTag}.onViewCreated",
                logTagList(LogTag.WEBVIEW, "StoveJavaScriptInterface"),
                mapOf(
                    "action" to action,
                    "data" to data,
                    "callback" to callback
                )
            )
            webView.loadUrl(callback)
        }
    }
}
