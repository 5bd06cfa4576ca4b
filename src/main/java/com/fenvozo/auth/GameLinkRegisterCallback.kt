/*
 * Continues after member registration. On success, or on server error 10124, it links the game
 * member with the stored provider and params, and each case uses its own result forwarder. Any
 * other result reports the failure.
 */
package com.fenvozo.auth

import android.content.Context
import com.fenvozo.base.result.Result

internal class GameLinkRegisterCallback(
    private val user: User,
    private val context: Context,
    private val provider: Provider,
    private val params: Map<String, String>,
    private val callback: (result: Result, loginEnvironment: String?, linkStatus: String?) -> Unit,
    private val loginEnvironment: String?,
) : (Result, AccessToken?) -> Unit {

    /**
     * The token argument is not used, and only the result picks the branch.
     */
    override fun invoke(result: Result, token: AccessToken?) {
        if (result.isSuccessful) {
            user.linkGameMember(
                context,
                provider,
                params,
                SignupResultForwarder(loginEnvironment, callback),
            )
        } else if (result.isServerError && result.errorCode == 10124) {
            // Registration failed with server error 10124: link the game member anyway
            user.linkGameMember(
                context,
                provider,
                params,
                SigninResultForwarder(loginEnvironment, callback),
            )
        } else {
            // Any other failure ends the flow with no link status.
            callback(result, loginEnvironment, null)
        }
    }
}
