/*
 * Shows a screen where the user confirms that they finished verifying an email address, and
 * reports the outcome to the screen that opened it. The caller sets session, email, isAnotherEmail
 * and listener before the fragment is shown. The confirm button checks the session through
 * Email.fetchVerified. A verified result either marks the stored access token as email-verified,
 * or, for the another-email flow, removes the matching login history, logs out and shows the
 * matching success screen. The back, cancel and close actions pop the back stack and hand listener
 * a canceled or close-all result, while progressVisibility keeps the spinner state across view
 * recreation.
 */
package com.fenvozo.auth.ui.email

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fenvozo.auth.AccessToken
import com.fenvozo.auth.Auth
import com.fenvozo.auth.ui.FragmentBackListener
import com.fenvozo.auth.ui.ReVerificationCallback
import com.fenvozo.auth.ui.Utils
import com.fenvozo.auth.ui.databinding.StoveAuthUiEmailVerifyConfirmBinding
import com.fenvozo.auth.ui.operation.OperationUI
import com.fenvozo.auth.ui.stoveBackPressed
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result
import com.fenvozo.log.Log
import com.fenvozo.log.LogEvent

@Suppress("DEPRECATION")
class VerifyConfirmFragment : Fragment(), FragmentBackListener {
    private val logTag = "VerifyConfirmFragment"

    /**
     * Set in onAttach and used by every Email, Auth and Utils call, so reading it before attach
     * throws UninitializedPropertyAccessException.
     */
    lateinit var attachedContext: Context

    var session = ""

    /**
     * Selects masked display of email, Email.verifyAnother over Email.verify on resend, and the
     * logout branch on success.
     */
    var isAnotherEmail = false

    var email = ""

    /**
     * Receives Result.canceledResult from back or cancel and EmailUI.closeAllResult from close,
     * each with an empty map; when null these outcomes are dropped.
     */
    var listener: ((result: Result, userInfo: Map<String, String>) -> Unit)? = null

    /**
     * Null until onCreateView, so every use goes through ?. and a callback that arrives with no
     * view changes nothing on screen.
     */
    internal var binding: StoveAuthUiEmailVerifyConfirmBinding? = null
    /**
     * Kept outside the view so onViewCreated can restore the spinner after onConfigurationChanged
     * rebuilds the view.
     */
    internal var progressVisibility = View.GONE
    /**
     * Stops the view event from being logged again each time the view is recreated for the same
     * fragment instance.
     */
    private var viewLogged = false
    private fun onCancelClick(view: View) {
        logEvent("click.request.verify.email.confirm.cancel")
        val currentFragmentManager = requireActivity().supportFragmentManager
        // popBackStack after the state is saved throws IllegalStateException, so the pop is
        // skipped then, but listener is still invoked.
        if (!currentFragmentManager.isStateSaved) {
            currentFragmentManager.popBackStack()
        }
        listener?.invoke(Result.canceledResult, emptyMap())
    }

    private fun onCloseClick(view: View) {
        logEvent("click.request.verify.email.confirm.close")
        val currentFragmentManager = requireActivity().supportFragmentManager
        if (!currentFragmentManager.isStateSaved) {
            currentFragmentManager.popBackStack()
        }
        listener?.invoke(EmailUI.closeAllResult, emptyMap())
    }

    private fun onSendClick(view: View) {
        logEvent("click.request.verify.email.confirm")
        progressVisibility = View.VISIBLE
        binding?.progress?.root?.visibility = progressVisibility
        // The callback hides the spinner first, so it clears on every outcome, including the
        // detached case below.
        Email.fetchVerified(attachedContext, session) { result, verified: Boolean?, message: String? ->
            progressVisibility = View.GONE
            binding?.progress?.root?.visibility = progressVisibility

            when {
                // With the fragment detached or its state saved, only a trace is written: no
                // screen is shown and listener is not called.
                isAdded.not() || isStateSaved -> {
                    Logger.trace(LogLevel.ERROR, "$logTag.onViewCreated", logTagList("isFragmentNotAdded"))
                }

                result.isSuccessful -> {
                    when {
                        verified == true -> {
                            if (isAnotherEmail) {
                                // Takes the first history entry with providerType 1 whose member
                                // number matches the current token; this runs before Auth.logout,
                                // so it reads the token as it was before logout.
                                val history = AccessToken.getLoginHistories(attachedContext)
                                    .find {
                                        it.providerType == 1
                                                && it.memberNumber == Auth.accessToken?.user?.memberNumber
                                    }
                                if (history != null) {
                                    AccessToken.deleteLoginHistories(attachedContext, listOf(history))
                                }
                                Auth.logout(attachedContext)
                                EmailUI.showAnotherEmailVerifySuccessfully(this, if (isAnotherEmail) maskingEmail(email) else email, VerifyConfirmCloseHandler(this))
                            } else {
                                // With no current token nothing is stored, yet the success screen
                                // is still shown.
                                Auth.accessToken?.apply {
                                    // Copies the user JSON, sets verifiedEmail to true and puts it
                                    // back into the token JSON, then builds and stores a new
                                    // AccessToken from that JSON.
                                    val newUserJson = user.toJSONObject()
                                    Utils.updateAccessTokenJsonObject(newUserJson, "verifiedEmail", true)
                                    val accessTokenJson = toJSONObject()
                                    accessTokenJson.putIgnoreException("user", newUserJson)
                                    val newAccessToken = AccessToken(accessTokenJson)
                                    Auth.setAccessToken(attachedContext, newAccessToken)
                                }
                                EmailUI.showEmailVerifySuccessfully(this, VerifyConfirmSuccessHandler(this))
                            }
                        }
                        else -> EmailUI.showEmailVerificationIncomplete(this, NoOpResultCallback)
                    }
                }

                else -> OperationUI.handleResult(this, result, ConfirmErrorHandler(result, this))
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachedContext = context
    }

    /**
     * Does the same as the back button: logs the cancel event, pops when allowed and reports
     * canceledResult.
     */
    override fun onBackPressed() {
        logEvent("click.request.verify.email.confirm.cancel")

        val currentFragmentManager = requireActivity().supportFragmentManager
        if (!currentFragmentManager.isStateSaved) {
            currentFragmentManager.popBackStack()
        }

        listener?.invoke(Result.canceledResult, emptyMap())
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The detach and attach pair makes the fragment rebuild its view for the new orientation,
        // and onViewCreated then restores the progress state.
        Utils.contextOrientationUpdate(attachedContext, newConfig.orientation)
        requireActivity().supportFragmentManager.beginTransaction()
            .detach(this)
            .attach(this)
            .commit()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = StoveAuthUiEmailVerifyConfirmBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.progress?.root?.visibility = progressVisibility
        val currentFragmentManager = requireActivity().supportFragmentManager
        // Hidden when this is at most the only back-stack entry, because there is no earlier
        // screen to return to; INVISIBLE keeps its layout space.
        if (currentFragmentManager.backStackEntryCount <= 1) {
            binding?.backButton?.visibility = View.INVISIBLE
        }
        binding?.backButton?.setOnClickListener { onCancelClick(it) }
        binding?.closeButton?.setOnClickListener { onCloseClick(it) }

        binding?.verifyEmail?.text = if (isAnotherEmail) maskingEmail(email) else email

        binding?.sendEmail?.apply {
            val resendMessage = Utils.getString(attachedContext, "stove_auth_ui_email_verify_confirm_resend_message")
            val resendButton = Utils.getString(attachedContext, "stove_auth_ui_email_verify_confirm_resend_button")
            // With the message "Didn't get it?" and the button "Resend", fullText is "Didn't get
            // it? Resend" and the spans cover indexes 15 to 21.
            val fullText = "$resendMessage $resendButton"
            val spannable = SpannableString(fullText)
            val startIndex = fullText.indexOf(resendButton)

            // If indexOf finds nothing, the text is shown with no underline, color or click
            // handling.
            if (startIndex != -1) {
                val endIndex = startIndex + resendButton.length
                spannable.setSpan(UnderlineSpan(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(ForegroundColorSpan(Color.parseColor("#333333")), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        logEvent("click.request.verify.email.confirm.resend")
                        progressVisibility = View.VISIBLE
                        binding?.progress?.root?.visibility = progressVisibility

                        // The resend call shows the spinner here, and ReVerificationCallback is
                        // given this fragment to handle the response.
                        val callback = ReVerificationCallback(this@VerifyConfirmFragment)
                        if (isAnotherEmail) {
                            Email.verifyAnother(attachedContext, email, callback)
                        } else {
                            Email.verify(attachedContext, callback)
                        }
                    }
                }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            text = spannable
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
            movementMethod = LinkMovementMethod.getInstance()
        }

        binding?.sendEmailButton?.setOnClickListener { onSendClick(it) }

        if (!viewLogged) {
            viewLogged = true
            logEvent("view.request.verify.email.confirm")
        }

        // Hooks onBackPressed into back handling each time the view is created.
        this.stoveBackPressed(::onBackPressed)
    }

    private fun maskingEmail(email: String): String {
        val parts = email.split("@")
        if (parts.size != 2) return email

        val localPart = parts[0]
        val domainPart = parts[1]

        val maskedLocal = when {
            localPart.length >= 3 -> {
                val first = localPart.substring(0, 2)
                val stars = "*".repeat(localPart.length - 2)
                "$first$stars"
            }
            localPart.length == 2 -> "${localPart.substring(0, 1)}*"
            else -> "*"
        }

        return "$maskedLocal@$domainPart"
    }

    private fun logEvent(eventName: String) {
        // Uses the nullable context rather than attachedContext, so logging is silently skipped
        // when the fragment is not attached.
        val context = context ?: return
        Log.add(context, LogEvent(eventName))
    }

    companion object
}
