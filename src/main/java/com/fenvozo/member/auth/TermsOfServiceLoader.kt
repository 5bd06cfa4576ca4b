/*
 * Second step of the terms flow. Given the sequence numbers from the terms-of-use reply, it
 * fetches the full register terms for TermsOfService.stoveServiceId and the configured service id.
 * TermsResultHandler then narrows those terms to the given sequences. With no sequences it answers
 * at once with an empty list.
 */
package com.fenvozo.member.auth

import android.content.Context
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.result.Result
import com.fenvozo.member.auth.termsofservice.TermsOfService
import com.fenvozo.member.auth.termsofservice.TermsOfServiceData

/**
 * Terms of service를 로드하고 콜백을 호출하는 클래스
 */
internal class TermsOfServiceLoader(
    private val context: Context,
    private val callback: TermsOfServiceCallback
) : (Result, List<Int>) -> Unit {

    override fun invoke(result: Result, sequences: List<Int>) {
        if (sequences.isNotEmpty()) {
            // The list passed as sequences here holds service ids, not sequence numbers.
            val seqList = listOf(TermsOfService.stoveServiceId, Constants.get("service_id", ""))
            TermsOfService.fetchForRegisterInternal(
                context = context,
                sequences = seqList,
                callback = TermsResultHandler(callback, sequences)
            )
        } else {
            // The incoming result is passed through unchanged, so a failed fetch reaches the
            // callback as a failure with no terms.
            callback.invoke(result, emptyList<TermsOfServiceData>())
        }
    }
}
