/*
 * Passes a result and its terms-of-service list straight to the wrapped callback, adding no
 * behavior of its own.
 */
package com.fenvozo.auth

import com.fenvozo.auth.termsofservice.TermsOfServiceData
import com.fenvozo.base.result.Result

class TermsListResultAction(
    private val callback: (Result, List<TermsOfServiceData>) -> Unit
) : (Result, List<TermsOfServiceData>) -> Unit {
    override fun invoke(result: Result, termsList: List<TermsOfServiceData>) {
        callback(result, termsList)
    }
}
