/*
 * Starts a provider login only after checking that the client_id and service_id constants are
 * non-empty. A missing key defaults to empty, so it also fails the check. On failure the callback
 * gets a configuration error with no token or environment, and the provider is never asked to log
 * in.
 */
package com.fenvozo.member.auth

import android.app.Activity
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.result.Result

class ProviderLoginStarter(private val activity: Activity, private val provider: Provider, private val callback: LoginCallback) : () -> Unit {

    override fun invoke() {
        val clientId = Constants
            .get("client_id", "")
        val serviceId = Constants
            .get("service_id", "")
        // 에러처리
        if (clientId.isEmpty() || serviceId.isEmpty()) {
            val constantResult = Auth.getAuthConfigurationErrorResult("check constants server : client_id and service_id are null or empty")
            callback.invoke(constantResult, null, null)
            return
        }

        provider.login(activity, ProviderLoginHandler(activity, provider, callback))
    }
}
