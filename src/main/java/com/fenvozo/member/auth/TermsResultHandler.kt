/*
 * Receives the fetched register terms and logs the result with the list. It then posts a
 * TermsFilter to the UI thread, so the filtering and the final callback both run there.
 */
package com.fenvozo.member.auth

import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result
import com.fenvozo.member.auth.termsofservice.TermsOfServiceData

/**
 * Terms fetch 결과를 처리하는 클래스
 */
internal class TermsResultHandler(
    private val callback: TermsOfServiceCallback,
    private val sequences: List<Int>
) : (Result, List<TermsOfServiceData>) -> Unit {

    override fun invoke(result: Result, terms: List<TermsOfServiceData>) {
        Logger.trace(
            "MemberTermsOfService.fetchTermsOfUseInternal",
            logTagList("fetchTermsOfUse"),
            mapOf("result" to result.toJSONObject(), "terms_sequence_list" to terms)
        )

        // A failed fetch is still forwarded, together with whatever terms list came back.
        ThreadHelper.runOnUiThread(TermsFilter(terms, callback, result, sequences))
    }
}
