/*
 * The terms screen: one check box a term, the required ones checked for good. agree shows the
 * terms the signed-in user has not agreed to yet and sends the agreement; agreeForRegister shows
 * the terms of a registration and gives back the choices, or with a provider registers with them.
 * The callback gets the terms with the user's choices, on the UI thread; a failed fetch goes back
 * as it is, closing the screen reports canceled.
 */
package com.fenvozo.auth.ui.termsofservice

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.activity.addCallback
import com.fenvozo.auth.Auth
import com.fenvozo.auth.Provider
import com.fenvozo.auth.termsofservice.TermsOfService
import com.fenvozo.auth.termsofservice.TermsOfServiceData
import com.fenvozo.auth.ui.AuthUIActivity
import com.fenvozo.auth.ui.R
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.result.Result

object TermsOfServiceUI {
    fun agree(activity: Activity, callback: (Result, List<TermsOfServiceData>) -> Unit) {
        TermsOfService.fetchTermsOfUse(activity) { result, list ->
            show(activity, result, list, callback) {
                TermsOfService.agree(list) { ThreadHelper.runOnUiThread(TermsOfServiceResultAction(callback, it, list)) }
            }
        }
    }

    fun agreeForRegister(activity: Activity, callback: (Result, List<TermsOfServiceData>) -> Unit) {
        TermsOfService.fetchForRegister(activity) { result, list ->
            ThreadHelper.runOnUiThread { show(activity, result, list, callback) { callback(result, list) } }
        }
    }

    fun agreeForRegister(activity: Activity, provider: Provider, callback: (Result, List<TermsOfServiceData>) -> Unit) {
        agreeForRegister(activity) { result, list ->
            if (!result.isSuccessful) return@agreeForRegister callback(result, list)
            Auth.register(activity, provider, list) { registerResult, _, _ ->
                ThreadHelper.runOnUiThread(TermsOfServiceResultAction(callback, registerResult, list))
            }
        }
    }

    private fun show(
        activity: Activity,
        result: Result,
        list: List<TermsOfServiceData>,
        callback: (Result, List<TermsOfServiceData>) -> Unit,
        agreed: () -> Unit
    ) {
        if (!result.isSuccessful || list.isEmpty()) return callback(result, list)
        AuthUIActivity.start(activity) { screen ->
            screen.setContentView(R.layout.stove_auth_ui_terms_of_service)
            val termsList = screen.findViewById<LinearLayout>(R.id.terms_list)!!
            for (data in list) {
                data.isAgreed = data.isRequired
                termsList.addView(CheckBox(screen).apply {
                    text = data.title
                    isChecked = data.isAgreed
                    isEnabled = !data.isRequired
                    setOnCheckedChangeListener { _, checked -> data.isAgreed = checked }
                })
            }
            val cancel = {
                screen.finish()
                callback(Result.canceledResult, listOf())
            }
            screen.findViewById<View>(R.id.close_button)!!.setOnClickListener { cancel() }
            screen.onBackPressedDispatcher.addCallback(screen) { cancel() }
            screen.findViewById<View>(R.id.agree_button)!!.setOnClickListener {
                screen.finish()
                agreed()
            }
        }
    }
}
