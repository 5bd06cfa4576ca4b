/*
 * The e-mail screens, fragments of one screen host (each on its back stack): verify the account's
 * address, verify another address, confirm a sent mail, and their messages. closeAllResult closes
 * every e-mail screen on its way out; verify gives its caller a cancel for it.
 */
package com.fenvozo.auth.ui.email

import android.app.Activity
import android.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.fenvozo.auth.ui.AuthUIActivity
import com.fenvozo.auth.ui.Utils
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.result.Result

object EmailUI {
    val closeAllResult = Result("com.fenvozo.auth.ui", 2, "CloseAll")
    val doLoginResult = Result("com.fenvozo.auth.ui", 3, "DoLogin")

    /** The verify screen for the account's address email; the listener gets its outcome. */
    fun verify(activity: Activity, email: String, listener: (Result, Map<String, String>) -> Unit) {
        AuthUIActivity.start(activity) { screen ->
            show(screen, VerifyFragment().apply {
                this.email = email
                this.listener = { result, userInfo ->
                    screen.finish()
                    ThreadHelper.runOnUiThread(CloseAllResultDispatch(result, userInfo, listener))
                }
            })
        }
    }

    fun verifyAnother(fragment: Fragment, listener: (Result, Map<String, String>) -> Unit) {
        show(fragment.requireActivity(), VerifyAnotherFragment().apply { this.listener = listener })
    }

    /** The confirm screen of the mail sent to email (another address for isAnother) with session. */
    fun verifiedEmail(fragment: Fragment, email: String, session: String, isAnother: Boolean, listener: (Result, Map<String, String>) -> Unit) {
        show(fragment.requireActivity(), VerifyConfirmFragment().apply {
            this.email = email
            this.session = session
            isAnotherEmail = isAnother
            this.listener = listener
        })
    }

    fun showAnotherEmailVerifySuccessfully(fragment: Fragment, email: String, callback: (Result) -> Unit) {
        showMessage(fragment.requireActivity(), Utils.getString(fragment.requireContext(), "stove_auth_ui_email_verify_another_success", email), callback)
    }

    fun showEmailVerifySuccessfully(fragment: Fragment, callback: (Result) -> Unit) {
        showMessage(fragment.requireActivity(), Utils.getString(fragment.requireContext(), "stove_auth_ui_email_verify_success"), callback)
    }

    fun showEmailVerificationIncomplete(fragment: Fragment, callback: (Result) -> Unit) {
        showMessage(fragment.requireActivity(), Utils.getString(fragment.requireContext(), "stove_auth_ui_email_verify_incomplete"), callback)
    }

    /** The message with OK; the callback gets success once it is gone. */
    internal fun showMessage(activity: Activity, message: String, callback: (Result) -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { callback(Result.successResult) }
            .show()
    }

    private fun show(activity: FragmentActivity, fragment: Fragment) {
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit()
    }
}

/** Pops an e-mail screen, unless the activity's state is saved (a pop would throw then). */
internal fun Fragment.popBackStack() {
    val fragmentManager = requireActivity().supportFragmentManager
    if (!fragmentManager.isStateSaved) {
        fragmentManager.popBackStack()
    }
}
