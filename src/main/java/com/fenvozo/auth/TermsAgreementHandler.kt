/*
 * On a successful result, marks every required term as agreed in place, then passes the result and
 * the same list to the callback either way.
 */
package com.fenvozo.auth

import com.fenvozo.auth.termsofservice.TermsOfServiceData
import com.fenvozo.base.result.Result

class TermsAgreementHandler(
    val callback: ((Result, List<TermsOfServiceData>) -> Unit)
) : (Result, List<TermsOfServiceData>) -> Unit {
    override fun invoke(result: Result, terms: List<TermsOfServiceData>) {
        if (result.isSuccessful) {
            for (item in terms) {
                if (item.isRequired)
                    item.isAgreed = true
            }
        }
        callback(result, terms)
    }
}
