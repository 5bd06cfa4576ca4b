/*
 * Acts only when the stored result's errorCode equals Operation.EmailAlreadyVerifiedCode. In that
 * case it marks the current access token's user as email-verified, saves the token, closes the
 * screen and reports Result.successResult. Other codes do nothing, and the dispatched result is
 * never read.
 */
package com.fenvozo.auth.ui.email

import com.fenvozo.auth.AccessToken
import com.fenvozo.auth.Auth
import com.fenvozo.auth.operation.Operation
import com.fenvozo.auth.ui.Utils
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.result.Result

class VerifyAnotherSuccessHandler(
    private val fragment: VerifyAnotherFragment,
    private val result: Result
) : Function1<Result, Unit> {
    override fun invoke(dispatchResult: Result) {
        if (result.errorCode == Operation.EmailAlreadyVerifiedCode) {
            // Store the current token with the user marked as email-verified
            Auth.accessToken?.let { token ->
                val userJson = token.user.toJSONObject().apply {
                    Utils.updateAccessTokenJsonObject(
                        this,
                        "verifiedEmail",
                        true
                    )
                }
                val jsonObject = token.toJSONObject().apply {
                    putIgnoreException("user", userJson)
                }
                Auth.setAccessToken(fragment.attachedContext, AccessToken(jsonObject))
            }
            // With no access token nothing is stored, but the screen still closes and success is
            // still reported.
            fragment.popBackStack()
            fragment.listener?.invoke(Result.successResult, emptyMap())
        }
    }
}
