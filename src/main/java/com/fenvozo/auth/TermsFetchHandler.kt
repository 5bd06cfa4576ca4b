/*
 * Logs the terms fetch result with the requested sequence numbers. It then posts a TermsFilterTask
 * so that the callback receives only the terms whose sequence was requested.
 */
package com.fenvozo.auth

import com.fenvozo.auth.termsofservice.TermsOfServiceData
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result

internal class TermsFetchHandler(
    private val sequences: List<Int>,
    private val callback: (Result, List<TermsOfServiceData>) -> Unit
) : (Result, List<TermsOfServiceData>) -> Unit {
    override fun invoke(result: Result, allTerms: List<TermsOfServiceData>) {
        Logger.trace(
            null,
            "TermsOfService.fetchTermsOfUseInternal",
            logTagList("fetchTermsOfUse"),
            mapOf(
                "result" to result.toJSONObject(),
                "terms_of_service_list" to sequences
            )
        )
        // Both the filtering and the callback therefore run on the UI thread.
        ThreadHelper.runOnUiThread(TermsFilterTask(allTerms, callback, result, sequences))
    }
}
