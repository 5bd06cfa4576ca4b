package com.fenvozo.auth.ui

import android.view.View
import com.fenvozo.auth.ui.email.NoOpResultCallback
import com.fenvozo.auth.ui.email.VerifyConfirmFragment
import com.fenvozo.auth.ui.operation.OperationUI
import com.fenvozo.base.result.Result

/**
 * The result of a mail sent again from the confirm screen: the spinner goes, the new mail's
 * session replaces the old one, and an error is shown to the user.
 */
class ReVerificationCallback(private val fragment: VerifyConfirmFragment) : (Result) -> Unit {
    override fun invoke(result: Result) {
        fragment.progressVisibility = View.GONE
        fragment.binding?.progress?.root?.visibility = fragment.progressVisibility
        if (result.isSuccessful) {
            fragment.session = result.userInfo?.get("session") ?: fragment.session
        } else if (fragment.isAdded) {
            OperationUI.handleResult(fragment, result, NoOpResultCallback)
        }
    }
}
