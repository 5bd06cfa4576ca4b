/*
 * Runs as a no-argument task. It asks the gateway to cancel a game withdrawal, sending an empty
 * JSON body and headers built from the current access token, which may be null.
 */
package com.fenvozo.auth

import android.content.Context
import com.fenvozo.base.constants.Constants
import org.json.JSONObject

class CancelWithdrawTask(
    private val context: Context,
    private val callback: WithdrawCallback
) : () -> Unit {
    override fun invoke() {
        val gatewayUrl = Constants["gateway_url", "https://api.example"]

        Gateway.cancelGameWithdraw(
            gatewayUrl,
            Gateway.makeHeaders(context, Auth.accessToken?.token),
            JSONObject(),
            ResultCallback(callback)
        )
    }
}
