/*
 * Ignores its argument, pops the confirm screen first, then reports Result.successResult with an
 * empty map.
 */
package com.fenvozo.auth.ui.email

import com.fenvozo.base.result.Result

class VerifyConfirmSuccessHandler(
    private val fragment: VerifyConfirmFragment
) : Function1<Result, Unit> {
    override fun invoke(unused: Result) {
        fragment.popBackStack()
        fragment.listener?.invoke(Result.successResult, emptyMap())
    }
}
