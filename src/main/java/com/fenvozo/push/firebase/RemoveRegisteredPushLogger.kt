/*
 * Serves as the completion callback for Gateway.deleteRecipients and only traces the outcome,
 * logging the result as JSON and the token under the firebase tag plus removeRegisteredPushData.
 */
package com.fenvozo.push.firebase

import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result

/**
 * Internal helper for logging purpose
 */
internal class RemoveRegisteredPushLogger(
    private val firebase: Firebase,
    private val token: String
) : ((Result) -> Unit) {

    /**
     * Nothing goes back to any caller; the deletion result is only logged.
     */
    override fun invoke(result: Result) {
        Logger.trace(
            null,
            "${firebase.tag}.removeRegisteredPushData",
            tags =
                logTagList(
                    "fetchToken",
                    "Gateway.deleteRecipients"
                ),
            params =
                mapOf(
                    "result" to result.toJSONObject(),
                    "token" to token
                )
        )
    }
}
