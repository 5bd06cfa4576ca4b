/*
 * Starts a provider login only after checking that the client_id and service_id constants are set.
 * The login result reaches the caller through LoginInternalCallback.
 */
package com.fenvozo.auth

import android.app.Activity
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.result.Result

internal class ProviderLoginTask(
    private val activity: Activity,
    private val provider: Provider,
    private val callback: (
        result: Result,
        token: AccessToken?,
        loginEnvironment: String?,
    ) -> Unit,
): () -> Unit {

    override fun invoke() {
        val clientId = Constants.get("client_id", "")
        val serviceId = Constants.get("service_id", "")
        // If either is empty, the caller gets a configuration error with no token or environment,
        // and the provider is never called.
        if (clientId.isEmpty() || serviceId.isEmpty()) {
            callback(
                Auth.getAuthConfigurationErrorResult("check constants server : client_id and service_id are null or empty"),
                null,
                null,
            )
            return
        }
        provider.login(activity, LoginInternalCallback(activity, provider, callback))
    }
}
