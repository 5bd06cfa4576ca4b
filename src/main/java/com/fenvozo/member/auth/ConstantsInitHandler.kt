/*
 * Continues initialization once a result arrives. A failure goes straight to the listener. On
 * success, client_id and service_id must be non-empty before device info is built asynchronously,
 * and DeviceInfoHandler receives the same activity, context and listener.
 */
package com.fenvozo.member.auth

import android.app.Activity
import android.content.Context
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.result.Result
import com.fenvozo.log.CommonLog

internal class ConstantsInitHandler(
    private val activity: Activity,
    private val context: Context,
    private val listener: (Result) -> Unit
) : (Result) -> Unit {
    override fun invoke(result: Result) {
        if (!result.isSuccessful) {
            listener(result)
            return
        }

        val clientId = Constants.get("client_id", "")
        val serviceId = Constants.get("service_id", "")

        // Constants.get falls back to an empty string here, so a missing key and an empty value
        // both end in this error.
        if (clientId.isEmpty() || serviceId.isEmpty()) {
            val errorResult = Auth.getAuthConfigurationErrorResult("Check constants server : client_id and service_id are null or empty")
            listener(errorResult)
            return
        }

        CommonLog.makeDeviceInfoAsync(context, DeviceInfoHandler(activity, context, listener))
    }
}
