/*
 * Checks the result given at construction, not the invoke argument. Only error code 46207 pops the
 * confirm fragment and reports closeAllResult to its listener.
 */
package com.fenvozo.auth.ui.email

import com.fenvozo.auth.operation.Operation
import com.fenvozo.base.result.Result

internal class ConfirmErrorHandler(
    private val result: Result,
    private val confirmFragment: VerifyConfirmFragment
) : (Result) -> Unit {
    override fun invoke(dispatchResult: Result) {
        if (result.errorCode == Operation.EmailVerificationSessionExpiredCode) {
            confirmFragment.popBackStack()

            confirmFragment.listener?.invoke(EmailUI.closeAllResult, emptyMap())
        }
    }
}
