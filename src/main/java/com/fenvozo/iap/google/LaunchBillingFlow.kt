package com.fenvozo.iap.google

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import com.fenvozo.auth.Auth
import com.fenvozo.base.result.Result

/**
 * Starts the Play billing flow, tagged with hashed account and profile ids.
 */
internal class LaunchBillingFlow(
    private val skuDetails: SkuDetails,
    private val google: Google,
    private val activity: Activity,
    private val callback: (Result) -> Unit
) : Function0<Unit> {
    override operator fun invoke() {
        val params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)

        val accountId = Auth.accessToken?.user?.memberNumber?.toString()?.let { google.hashId(it) }
        accountId?.let {
            // Only the first 16 characters are sent; shorter values pass unchanged.
            params.setObfuscatedAccountId(it.take(16))
        }

        // Each id is attached only when the user has it and hashId returns non-null.
        val profileId = Auth.accessToken?.user?.gameProfile?.characterNumber?.toString()?.let { google.hashId(it) }
        profileId?.let {
            params.setObfuscatedProfileId(it.take(16))
        }

        // Launch the billing flow
        val billingResult = google.billingClient.launchBillingFlow(activity, params.build())

        // Success here means only that the flow was launched, not that a purchase completed.
        callback(if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) Result.successResult else google.marketError(billingResult))
    }
}
