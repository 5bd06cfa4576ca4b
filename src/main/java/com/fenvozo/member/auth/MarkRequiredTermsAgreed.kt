/*
 * On a successful result it sets agreed on every required term, changing the list in place, then
 * passes the result and the same list to the callback. On failure the list is forwarded untouched.
 */
package com.fenvozo.member.auth

import com.fenvozo.base.result.Result
import com.fenvozo.member.auth.termsofservice.TermsOfServiceData

internal class MarkRequiredTermsAgreed(private val callback: (Result, List<TermsOfServiceData>) -> Unit) : (Result, List<TermsOfServiceData>) -> Unit {
    override fun invoke(result: Result, terms: List<TermsOfServiceData>) {
        if (result.isSuccessful) {
            for (term in terms) {
                if (term.isRequired) {
                    term.agreed = true
                }
            }
        }

        callback(result, terms)
    }
}
