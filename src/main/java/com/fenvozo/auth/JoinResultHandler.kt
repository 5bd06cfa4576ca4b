/*
 * Handles a join result. On success it saves guest provider data when that applies and stores the
 * token. It then forwards the result, token and login environment to the callback, whether or not
 * the join succeeded.
 */
package com.fenvozo.auth

import android.app.Activity
import com.fenvozo.base.result.Result

class JoinResultHandler(
    private val provider: Provider,
    private val activity: Activity,
    private val callback: (Result, AccessToken?, String?) -> Unit,
    private val loginEnvironment: String?
) : (Result, AccessToken?) -> Unit {
    override fun invoke(result: Result, token: AccessToken?) {
        if (result.isSuccessful) {
            // provider type 0 is the guest provider
            if (provider.providerType == 0) {
                // The cast throws ClassCastException if a type-0 provider is not a GuestProvider.
                val castProvider = provider as GuestProvider
                castProvider.save(activity.applicationContext)
            }
            // The `token!!` check throws if a successful result arrives without a token.
            Auth.setAccessToken(activity.applicationContext, token!!)
        }

        callback(result, token, loginEnvironment)
    }
}
