/*
 * Binds a result and a terms-of-service list to a callback so the pair can be delivered later as a
 * no-argument action.
 */
package com.fenvozo.auth.ui.termsofservice

import com.fenvozo.auth.termsofservice.TermsOfServiceData
import com.fenvozo.base.result.Result

internal class TermsOfServiceResultAction(
    private val callback: (Result, List<TermsOfServiceData>) -> Unit,
    private val result: Result,
    private val termsOfServiceList: List<TermsOfServiceData>
) : () -> Unit {
    override fun invoke() {
        callback(result, termsOfServiceList)
    }
}
