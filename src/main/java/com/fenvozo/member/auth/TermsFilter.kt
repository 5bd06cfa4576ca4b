/*
 * Keeps only the terms whose sequence appears in the wanted list and passes them, in their
 * original order, to the callback together with the stored result.
 */
package com.fenvozo.member.auth

import com.fenvozo.base.result.Result
import com.fenvozo.member.auth.termsofservice.TermsOfServiceData

/**
 * terms를 필터링하여 콜백을 호출하는 클래스
 */
internal class TermsFilter(
    private val terms: List<TermsOfServiceData>,
    private val callback: TermsOfServiceCallback,
    private val result: Result,
    private val sequences: List<Int>
) : () -> Unit {

    override fun invoke() {
        val seqTermsList = ArrayList<TermsOfServiceData>()
        for (term in terms) {
            // Duplicate terms are all kept, and an empty sequence list yields an empty list.
            if (sequences.contains(term.sequence)) {
                seqTermsList.add(term)
            }
        }
        callback.invoke(result, seqTermsList)
    }
}
