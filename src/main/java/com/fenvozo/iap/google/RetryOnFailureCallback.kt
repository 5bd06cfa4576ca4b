/*
 * Handles failed results for RepaymentActivity by hiding its view and showing an error dialog with
 * the try-again text. The dialog is given a JavascriptResultCallback that sends the result to the
 * page. Successful results do nothing.
 */
package com.fenvozo.iap.google

import android.view.View
import com.fenvozo.base.result.Result
import com.fenvozo.iap.Utils

internal class RetryOnFailureCallback(
    private val activity: RepaymentActivity,
    private val callbackId: String
) : (Result) -> Unit {
    override operator fun invoke(result: Result) {
        if (!result.isSuccessful) {
            // Error code 40006 also flushes the shared IAP instance first, if one has been set.
            if (result.errorCode == 40006) {
                Google.iap?.flush()
            }

            activity.setViewVisibility(View.GONE, true)

            val errorPrefix = Utils.getString(activity, "stove_iap_try_again")
            activity.showErrorDialog(activity, result.errorCode, errorPrefix, JavascriptResultCallback(result, activity, callbackId))
        }
    }
}
