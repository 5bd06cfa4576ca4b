package com.fenvozo.auth.ui.email

import com.fenvozo.base.result.Result

class VerifyAnotherResultHandler(
    private val fragment: VerifyAnotherFragment,
    private val result: Result
) : Function2<Result, Map<String, String>, Unit> {
    override fun invoke(dispatchResult: Result, userInfo: Map<String, String>) {
        // Close-all or success closes this screen and forwards that result. A cancel means this
        // screen is visible again, so its view is logged again.
        if (dispatchResult == EmailUI.closeAllResult || dispatchResult.isSuccessful) {
            fragment.popBackStack();
            fragment.listener?.invoke(dispatchResult, emptyMap())
        } else if (dispatchResult.isCanceled) {
            fragment.logEvent("view.request.verify.email.change");
        }
    }
}
