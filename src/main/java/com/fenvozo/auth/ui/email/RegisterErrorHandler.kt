package com.fenvozo.auth.ui.email

import com.fenvozo.base.result.Result

class RegisterErrorHandler(
    private val registerFragment: RegisterFragment,
    private val result: Result
) : Function1<Result, Unit> {
    /**
     * Only the original result's code decides. The dispatched result is never read, and other
     * codes leave the screen open.
     */
    override fun invoke(dispatchResult: Result) {
        // These error codes close the register screen and report a cancel
        when (result.errorCode) {
            40000, 46001, 46005, 46006, 46350 -> {
                registerFragment.popBackStack()
                registerFragment.listener?.invoke(Result.canceledResult, emptyMap())
            }
        }
    }
}
