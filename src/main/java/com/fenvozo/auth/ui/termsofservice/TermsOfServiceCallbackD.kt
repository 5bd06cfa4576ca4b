package com.fenvozo.auth.ui.termsofservice

import com.fenvozo.auth.termsofservice.TermsOfServiceData
import com.fenvozo.base.result.Result

internal class TermsOfServiceCallbackD(
    private val callback: (Result, List<TermsOfServiceData>) -> Unit,
    private val result: Result,
    private val termsOfServiceList: List<TermsOfServiceData>
) : () -> Unit {
    /**
     * Every call passes the same result and list captured at construction.
     */
    override fun invoke() {
        callback(result, termsOfServiceList)
    }
}
