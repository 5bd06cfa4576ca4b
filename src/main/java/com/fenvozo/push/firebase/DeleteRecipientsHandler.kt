/*
 * On a successful result, asks the gateway to delete recipients for the registered token and
 * passes a RemoveRegisteredPushLogger to log the outcome; a failed result does nothing.
 */
package com.fenvozo.push.firebase

import com.fenvozo.base.constants.Constants
import com.fenvozo.base.result.Result

internal class DeleteRecipientsHandler(private val firebase: Firebase) : ((Result, String?) -> Unit) {

    override fun invoke(result: Result, registeredToken: String?) {
        if (result.isSuccessful) {
            val gatewayUrl = Constants.get("gateway_url", "https://api.gateway.example")
            Gateway.deleteRecipients(
                gatewayUrl,
                registeredToken!!,
                RemoveRegisteredPushLogger(firebase, registeredToken)
            )
        }
    }
}
