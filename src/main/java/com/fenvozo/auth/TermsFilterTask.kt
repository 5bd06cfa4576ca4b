/*
 * Keeps only the terms whose sequence is in the requested list, preserving their order, and passes
 * the original result along.
 */
package com.fenvozo.auth

import com.fenvozo.auth.termsofservice.TermsOfServiceData
import com.fenvozo.base.result.Result

internal class TermsFilterTask(
    private val termsOfServiceList: List<TermsOfServiceData>,
    private val callback: (Result, List<TermsOfServiceData>) -> Unit,
    private val result: Result,
    private val sequences: List<Int>
) : () -> Unit {

    override fun invoke() {
        val filteredList = mutableListOf<TermsOfServiceData>()
        for (data in termsOfServiceList) {
            // Example: with sequences [2, 5] and terms with sequences 1, 2 and 3, only 2 is kept.
            if (sequences.contains(data.sequence)) {
                filteredList.add(data)
            }
        }
        callback(result, filteredList)
    }
}
