/*
 * Receives a result and a list of disagreed term sequence numbers. When the list is non-empty, it
 * fetches the registration terms for the stove service and the configured service_id, and
 * TermsFetchHandler narrows them to those sequences.
 */
package com.fenvozo.auth

import android.content.Context
import com.fenvozo.auth.termsofservice.TermsOfService
import com.fenvozo.auth.termsofservice.TermsOfServiceData
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.result.Result

internal class DisagreedTermsHandler(
    private val context: Context,
    private val callback: (Result, List<TermsOfServiceData>) -> Unit
) : (Result, List<Int>) -> Unit {
    override fun invoke(result: Result, sequences: List<Int>) {
        if (sequences.isNotEmpty()) {
            TermsOfService.fetchForRegisterInternal(
                context,
                listOf(
                    TermsOfService.stoveServiceId(),
                    Constants.get("service_id", "")
                ),
                TermsFetchHandler(sequences, callback)
            )
        } else {
            // With an empty sequence list, no fetch is made and the original result passes through
            // with no terms.
            callback(result, emptyList<TermsOfServiceData>())
        }
    }
}
