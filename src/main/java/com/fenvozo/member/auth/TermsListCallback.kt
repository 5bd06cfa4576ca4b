/*
 * Hands the result and the same mutable terms list to the wrapped callback without copying or
 * checking either.
 */
package com.fenvozo.member.auth

import com.fenvozo.base.result.Result
import com.fenvozo.member.auth.termsofservice.TermsOfServiceData

class TermsListCallback(val callback: (result: Result, tosDataList: MutableList<TermsOfServiceData>) -> Unit)
: (result: Result, tosDataList: MutableList<TermsOfServiceData>) -> Unit {
    override fun invoke(result: Result, tosDataList: MutableList<TermsOfServiceData>) {
        callback.invoke(result, tosDataList)
    }
}
