/*
 * Shows a screen asking the user to verify their email, with send, verify-another, back and close
 * actions, and reports each finishing outcome to the owner's listener as a Result plus a string
 * map. The owner sets email, isManualLogin and listener before the view is built. onViewCreated
 * copies email into the field and wires the buttons. Every finishing path pops this fragment off
 * the activity back stack, only while state is not saved, and then calls listener. Cancels coming
 * back from child screens keep this screen open and log its view event again.
 */
package com.fenvozo.auth.ui.email

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fenvozo.auth.AccessToken
import com.fenvozo.auth.Auth
import com.fenvozo.auth.operation.Operation
import com.fenvozo.auth.ui.FragmentBackListener
import com.fenvozo.auth.ui.Utils
import com.fenvozo.auth.ui.databinding.StoveAuthUiEmailVerifyBinding
import com.fenvozo.auth.ui.operation.OperationUI
import com.fenvozo.auth.ui.stoveBackPressed
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result
import com.fenvozo.log.Log
import com.fenvozo.log.LogEvent

internal class VerifyFragment : Fragment(), FragmentBackListener {
    companion object {
    }

    private val logTag = "VerifyFragment"
    /**
     * Set in onAttach and used for orientation updates, Email.verify and storing the access token;
     * because it is lateinit, reading it before attach throws.
     */
    private lateinit var attachedContext: Context

    /**
     * email prefills the field and is passed to the verified-email screen, isManualLogin hides the
     * back button, and listener receives the outcome of each finishing action.
     */
    var email = ""
    var isManualLogin = false
    var listener: ((Result, Map<String, String>) -> Unit)? = null

    private var binding: StoveAuthUiEmailVerifyBinding? = null
    /**
     * Kept outside the binding so a view rebuilt by the detach/attach in onConfigurationChanged
     * still shows the spinner while a send is in flight.
     */
    private var progressVisibility = View.GONE
    /**
     * Stops the detach/attach view rebuild from logging view.request.verify.email a second time.
     */
    private var viewLogged = false

    override fun onAttach(context: Context) {
        super.onAttach(context)

        attachedContext = context
    }

    /**
     * Same path as the back button: it logs the cancel, pops only if state is not saved
     * (FragmentManager refuses a pop after that), and reports canceledResult even when the pop is
     * skipped.
     */
    override fun onBackPressed() {
        logEvent("click.request.verify.email.cancel")

        val fragmentManager = requireActivity().supportFragmentManager
        if (!fragmentManager.isStateSaved) {
            fragmentManager.popBackStack()
        }

        listener?.invoke(Result.canceledResult, emptyMap())
    }

    /**
     * The fragment instance survives the detach/attach, so fields such as email,
     * progressVisibility and viewLogged carry over into the rebuilt view.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // 변경된 화면 구성으로 인한 Context를 업데이트.
        Utils.contextOrientationUpdate(attachedContext, newConfig.orientation)

        // 변경된 화면 구성으로 인한 Fragment 재생성(업데이트를 위해).
        requireActivity()
            .supportFragmentManager
            .beginTransaction()
            .detach(this)
            .attach(this)
            .commit()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = StoveAuthUiEmailVerifyBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.progress?.root?.visibility = progressVisibility

        // Back is hidden for manual login or when the back stack holds at most one entry.
        // INVISIBLE keeps its layout space.
        if (isManualLogin || requireActivity().supportFragmentManager.backStackEntryCount <= 1) {
            binding?.backButton?.visibility = View.INVISIBLE
        }
        binding?.backButton?.setOnClickListener { onCancelClick(it) }
        binding?.closeButton?.setOnClickListener { onCloseClick(it) }
        binding?.emailEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // Send is enabled only while the field has at least one character; null or empty text
            // disables it.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val enabled = s?.toString()?.isNotEmpty() == true
                binding?.sendEmailButton?.isEnabled = enabled
            }
        })
        // Set after the watcher is attached, so the prefilled value also sets the send button's
        // enabled state.
        binding?.emailEditText?.setText(email)
        binding?.verifyAnother?.setOnClickListener { onVerifyAnotherClick(it) }
        binding?.sendEmailButton?.setOnClickListener { onSendEmailClick(it) }

        if (!viewLogged) {
            viewLogged = true

            logEvent("view.request.verify.email")
        }

        stoveBackPressed { onBackPressed() }
    }

    private fun onCancelClick(view: View) {
        logEvent("click.request.verify.email.cancel")

        val fragmentManager = requireActivity().supportFragmentManager
        if (!fragmentManager.isStateSaved) {
            fragmentManager.popBackStack()
        }

        listener?.invoke(Result.canceledResult, emptyMap())
    }

    /**
     * Same pop-then-report path as cancel, but the owner receives EmailUI.closeAllResult instead
     * of a cancel.
     */
    private fun onCloseClick(view: View) {
        logEvent("click.request.verify.email.close")

        val fragmentManager = requireActivity().supportFragmentManager
        if (!fragmentManager.isStateSaved) {
            fragmentManager.popBackStack()
        }

        listener?.invoke(EmailUI.closeAllResult, emptyMap())
    }

    private fun onVerifyAnotherClick(view: View) {
        logEvent("click.request.verify.emailchange")

        // A close-all or successful outcome from the child finishes this screen and forwards its
        // result and userInfo unchanged. A cancel means this screen is visible again, so its view
        // is logged again. Any other outcome does nothing here.
        EmailUI.verifyAnother(this) { result, userInfo ->
            if (result == EmailUI.closeAllResult || result.isSuccessful) {
                val fragmentManager = requireActivity().supportFragmentManager
                if (!fragmentManager.isStateSaved) {
                    fragmentManager.popBackStack()
                }

                listener?.invoke(result, userInfo)
            } else if (result.isCanceled) {
                logEvent("view.request.verify.email")
            }
        }
    }

    private fun onSendEmailClick(view: View) {
        logEvent("click.request.verify.email")

        // Shown before the asynchronous call and stored so a rebuilt view keeps it.
        progressVisibility = View.VISIBLE
        binding?.progress?.root?.visibility = progressVisibility

        Email.verify(attachedContext) { result ->
            progressVisibility = View.GONE
            binding?.progress?.root?.visibility = progressVisibility

            // The spinner is hidden first, so it clears even when the fragment is detached or its
            // state is saved. In that case the result is dropped after an error trace.
            if (!isAdded || isStateSaved) {
                Logger.trace(LogLevel.ERROR, "$logTag.onViewCreated", logTagList("isFragmentNotAdded"))
                return@verify
            }

            // A missing session is passed to the verified-email screen as an empty string.
            val session = result.userInfo?.get("session")
            if (result.isSuccessful) {
                // Close-all or success from the verified-email screen finishes this one with an
                // empty map. A cancel logs this screen's view again.
                EmailUI.verifiedEmail(this, email, session ?: "", false) { verifiedResult, _ ->
                    if (verifiedResult == EmailUI.closeAllResult || verifiedResult.isSuccessful) {
                        val fragmentManager = requireActivity().supportFragmentManager
                        if (!fragmentManager.isStateSaved) {
                            fragmentManager.popBackStack()
                        }

                        listener?.invoke(verifiedResult, emptyMap())
                    } else if (verifiedResult.isCanceled) {
                        logEvent("view.request.verify.email")
                    }
                }
            } else {
                // The lambda acts only on error code 46007. For other codes this screen stays open
                // with the spinner hidden.
                OperationUI.handleResult(this, result) {
                    if (result.errorCode == Operation.EmailAlreadyVerifiedCode) {
                        // Rebuilds the cached access token with the user's verifiedEmail set to
                        // true and stores it. With no cached token this is skipped, but success is
                        // still reported below.
                        Auth.accessToken?.let {
                            val accessTokenJson = it.toJSONObject()
                            val userJson = it.user.toJSONObject()
                            Utils.updateAccessTokenJsonObject(userJson, "verifiedEmail", true)
                            accessTokenJson.putIgnoreException("user", userJson)
                            val accessToken = AccessToken(accessTokenJson)
                            Auth.setAccessToken(attachedContext, accessToken)
                        }

                        val fragmentManager = requireActivity().supportFragmentManager
                        if (!fragmentManager.isStateSaved) {
                            fragmentManager.popBackStack()
                        }

                        listener?.invoke(Result.successResult, emptyMap())
                    }
                }
            }
        }
    }

    /**
     * Skips logging when the fragment has no context, for example when a late callback arrives
     * after detach.
     */
    private fun logEvent(eventName: String) {
        val context = context ?: return

        Log.add(context, LogEvent(eventName))
    }
}
