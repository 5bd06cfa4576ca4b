/*
 * Asks for another e-mail address for the account and sends the verification mail to it
 * (Email.verifyAnother); its confirm screen follows. Back reports a cancel, close closeAllResult,
 * and the outcome of the confirm screen goes on to listener (VerifyAnotherResultHandler); 46007,
 * already verified, marks the token verified (VerifyAnotherSuccessHandler). Opened by
 * EmailUI.verifyAnother.
 */
package com.fenvozo.auth.ui.email

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import com.fenvozo.auth.ui.FragmentBackListener
import com.fenvozo.auth.ui.databinding.StoveAuthUiEmailVerifyBinding
import com.fenvozo.auth.ui.operation.OperationUI
import com.fenvozo.auth.ui.stoveBackPressed
import com.fenvozo.base.result.Result
import com.fenvozo.log.Log
import com.fenvozo.log.LogEvent

/**
 * Implements FragmentBackListener so the host's back presses reach onBackPressed; binding stays
 * null until onCreateView has run.
 */
class VerifyAnotherFragment : Fragment(), FragmentBackListener {
    /**
     * Set in onAttach and read by onSendEmailClick, so a send before attach would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var attachedContext: Context
    var listener: ((Result, Map<String, String>) -> Unit)? = null
    private var binding: StoveAuthUiEmailVerifyBinding? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachedContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = StoveAuthUiEmailVerifyBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        // This screen reuses the verify layout, so the link to the other-address flow is hidden
        // here.
        binding.verifyAnother.visibility = View.GONE
        binding.sendEmailButton.isEnabled = false
        // Send is re-evaluated on every edit: "" disables it, "a" enables it; whitespace alone
        // also enables it.
        binding.emailEditText.doAfterTextChanged { binding.sendEmailButton.isEnabled = !it.isNullOrEmpty() }
        binding.backButton.setOnClickListener { onBackPressed() }
        binding.closeButton.setOnClickListener {
            // Pops before telling the listener, so the listener runs with this screen already
            // gone; popBackStack skips the pop once state is saved.
            popBackStack()
            listener?.invoke(EmailUI.closeAllResult, emptyMap())
        }
        binding.sendEmailButton.setOnClickListener { onSendEmailClick(binding.emailEditText.text.toString()) }
        logEvent("view.request.verify.email.change")
        stoveBackPressed(::onBackPressed)
    }

    override fun onBackPressed() {
        popBackStack()
        listener?.invoke(Result.canceledResult, emptyMap())
    }

    private fun onSendEmailClick(email: String) {
        // The spinner stays up until the callback, which Email.verifyAnother delivers on the UI
        // thread, so the binding is touched there.
        binding?.progress?.root?.visibility = View.VISIBLE
        Email.verifyAnother(attachedContext, email) { result ->
            binding?.progress?.root?.visibility = View.GONE
            if (result.isSuccessful) {
                // A result without a session key gives an empty session string to the confirm
                // screen.
                EmailUI.verifiedEmail(this, email, result.userInfo?.get("session") ?: "", true, VerifyAnotherResultHandler(this, result))
            } else {
                // Failures pass through OperationUI first, which may show a dialog before
                // VerifyAnotherSuccessHandler sees the result.
                OperationUI.handleResult(this, result, VerifyAnotherSuccessHandler(this, result))
            }
        }
    }

    fun logEvent(eventName: String) {
        // Unlike attachedContext, this reads the current context, so an event logged while
        // detached is dropped.
        val context = context ?: return
        Log.add(context, LogEvent(eventName))
    }
}
