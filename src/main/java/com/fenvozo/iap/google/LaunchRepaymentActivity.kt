/*
 * Opens RepaymentActivity, then stores the IAP instance and the result callback in shared Google
 * fields so code running after the launch can reach them.
 */
package com.fenvozo.iap.google

import android.app.Activity
import android.content.Intent
import com.fenvozo.base.result.Result
import com.fenvozo.iap.internal.IAP

internal class LaunchRepaymentActivity(
    private val activity: Activity,
    private val iap: IAP,
    private val callback: (Result) -> Unit
) : Function0<Unit> {
    override operator fun invoke() {
        activity.startActivity(Intent(activity.applicationContext, RepaymentActivity::class.java))

        Google.iap = iap
        Google.handleVoidedPurchasesListener = callback
    }
}
