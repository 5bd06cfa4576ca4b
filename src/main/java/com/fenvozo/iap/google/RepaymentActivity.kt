/*
 * The repayment page: the platform's page, in a WebView, that lists the user's voided purchases and
 * lets the user pay for them again. The page talks to the app through the _StoveJSBridge interface.
 * Closing the page ends handleVoidedPurchases with success, customer support and leaving the
 * screen with a cancel.
 */
package com.fenvozo.iap.google

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.result.Result
import com.fenvozo.iap.Product
import com.fenvozo.iap.internal.Gateway
import com.fenvozo.iap.internal.JavaScriptInterface
import com.fenvozo.iap.internal.getDefaultHeader
import org.json.JSONArray
import org.json.JSONObject

class RepaymentActivity : Activity() {
    class Binding(val webView: WebView)

    var binding: Binding? = null
    private var showAfterDialog = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val iap = Google.iap ?: return finish()
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(JavaScriptInterface(this, ::onAction), JavaScriptInterface.InterfaceName)
        setContentView(webView)
        binding = Binding(webView)
        webView.loadUrl(Gateway.repaymentUrl, getDefaultHeader(iap, this))
    }

    override fun onDestroy() {
        Google.finishHandleVoidedPurchases(Result.canceledResult)
        super.onDestroy()
    }

    /**
     * The page's requests. The actions answered by JavaScriptInterface itself bring the ready
     * javascript: URL as args.
     */
    private fun onAction(action: String, args: String?, callbackId: String?) {
        val iap = Google.iap ?: return
        val id = callbackId.toString()
        when (action) {
            JavaScriptInterface.GetProducts -> iap.fetchProducts { result, products ->
                javascriptCallback(id, JSONObject().put("result", result.toJSONObject()).put("productList", JSONArray(products.map { it.toJSONObject() })).toString(), null)
            }
            JavaScriptInterface.GetVoidedPurchases -> iap.fetchVoidedPurchases { result, voidedPurchases ->
                javascriptCallback(id, JSONObject().put("result", result.toJSONObject()).put("voidedPurchases", voidedPurchases).toString(), null)
            }
            JavaScriptInterface.StartPurchase -> Product.from(args.toString())?.let { iap.startPurchase(this, it) { result -> result?.let(RetryOnFailureCallback(this, id)) } }
            JavaScriptInterface.CloseWebView -> {
                Google.finishHandleVoidedPurchases(Result.successResult)
                finish()
            }
            JavaScriptInterface.CustomerSupport -> {
                CanceledResultCallback()
                finish()
            }
            JavaScriptInterface.AddLogEvent -> Unit
            else -> binding?.webView?.loadUrl(args.toString())
        }
    }

    fun javascriptCallback(callbackId: String, result: String, error: String?) {
        ThreadHelper.runOnUiThread(JavascriptCallbackLoader(this, callbackId, result, error))
    }

    /**
     * showAfterDialog brings the page back when the next error dialog closes.
     */
    fun setViewVisibility(visibility: Int, showAfterDialog: Boolean) {
        binding?.webView?.visibility = visibility
        this.showAfterDialog = showAfterDialog
    }

    fun showErrorDialog(activity: Activity, errorCode: Int, message: String, onDismiss: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage("$message ($errorCode)")
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener {
                if (showAfterDialog) {
                    binding?.webView?.visibility = View.VISIBLE
                }
                onDismiss()
            }
            .show()
    }
}
