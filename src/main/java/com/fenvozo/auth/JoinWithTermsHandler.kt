/*
 * Continues a join after its first step. Success, or error code 10124, starts GUID registration
 * with the stored params and terms, and TokenResultHandler stores the resulting token and reports
 * it. Any other failure goes straight to the callback.
 */
package com.fenvozo.auth

import android.app.Activity
import com.fenvozo.auth.termsofservice.TermsOfServiceData
import com.fenvozo.base.result.Result

class JoinWithTermsHandler(
    private val activity: Activity,
    private val provider: Provider,
    private val params: Map<String, String>,
    private val termsList: List<TermsOfServiceData>,
    private val callback: (Result, AccessToken?, String?) -> Unit,
    private val loginEnvironment: String?
) : (Result, AccessToken?) -> Unit {
    override fun invoke(result: Result, token: AccessToken?) {
        // Error 10124 is handled the same way as success, so registration still goes ahead.
        if (result.isSuccessful || result.errorCode == 10124) {
            Auth.doRegisterGUID(
                activity.applicationContext,
                provider,
                params,
                termsList,
                TokenResultHandler(activity, callback, loginEnvironment)
            )
        } else {
            // The failed result is passed on with whatever token arrived, unchanged.
            callback(result, token, loginEnvironment)
        }
    }
}
