/*
 * Continues registration once the terms list has loaded. A failure is reported with the login
 * environment and a null third value. Success registers the member with a flagged copy of params,
 * the provider's birth, nation and email verify token, and a RegisterResultHandler that handles
 * the outcome.
 */
package com.fenvozo.auth

import android.content.Context
import com.fenvozo.auth.termsofservice.TermsOfServiceData
import com.fenvozo.base.result.Result

class TermsRegisterHandler(
    private val callback: (Result, String?, String?) -> Unit,
    private val loginEnvironment: String?,
    private val params: Map<String, String>,
    private val provider: Provider,
    private val context: Context,
    private val providerType: Int,
    private val user: User
) : (Result, List<TermsOfServiceData>) -> Unit {
    override fun invoke(result: Result, termsList: List<TermsOfServiceData>) {
        if (!result.isSuccessful) {
            callback(result, loginEnvironment, null)
        } else {
            // Only the copy gets regist_flag=1. The original params map stays unflagged and is the
            // one RegisterResultHandler later uses to link the game member.
            val copyParams = params.toMutableMap().also {
                it["regist_flag"] = "1"
            }
            // Missing or null birth, nation and email_verify_token become empty strings.
            Auth.doRegisterMember(
                context,
                providerType,
                copyParams,
                termsList,
                provider.map["birth"] ?: "",
                provider.map["nation"] ?: "",
                provider.map["email_verify_token"] ?: "",
                RegisterResultHandler(user, context, provider, params, callback, loginEnvironment)
            )
        }
    }
}
