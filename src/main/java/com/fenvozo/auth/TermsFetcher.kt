/*
 * Requests registration terms for the given term codes from the gateway, using the configured
 * gateway URL or its default, the device language and the configured nation; TermsListResultAction
 * delivers the reply to the callback.
 */
package com.fenvozo.auth

import android.content.Context
import com.fenvozo.auth.termsofservice.Gateway
import com.fenvozo.auth.termsofservice.TermsOfServiceData
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.localization.Localization
import com.fenvozo.base.result.Result

internal class TermsFetcher(
    private val context: Context,
    private val termsCodes: List<String>,
    private val callback: (Result, List<TermsOfServiceData>) -> Unit
) : () -> Unit {

    override fun invoke() {
        Gateway.getForRegister(
            Constants.get(
                "mega_gateway_url",
                "https://api.gateway.example"
            ),
            Localization.getLanguageString(context),
            Constants.get("nation", ""),
            termsCodes,
            TermsListResultAction(callback)
        )
    }
}
