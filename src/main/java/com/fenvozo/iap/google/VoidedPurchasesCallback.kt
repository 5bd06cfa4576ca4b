/*
 * Decides what follows a voided-purchases query. A failure goes straight to the callback, and an
 * empty array answers success. Any voided entries open RepaymentActivity on the UI thread, which
 * stores the callback for later.
 */
package com.fenvozo.iap.google

import android.app.Activity
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.result.Result
import com.fenvozo.iap.internal.IAP
import org.json.JSONArray

internal class VoidedPurchasesCallback(
    private val activity: Activity,
    private val iap: IAP,
    private val callback: ResultConsumer
) : (Result, JSONArray) -> Unit {
    override operator fun invoke(result: Result, voidedPurchases: JSONArray) {
        if (result.isSuccessful) {
            if (voidedPurchases.length() == 0) {
                // Both direct replies run on the calling thread; only the repayment launch is
                // posted to the UI thread.
                callback(Result.successResult)
            } else {
                ThreadHelper.runOnUiThread(LaunchRepaymentActivity(activity, iap, callback))
            }
        } else {
            callback(result)
        }
    }
}
