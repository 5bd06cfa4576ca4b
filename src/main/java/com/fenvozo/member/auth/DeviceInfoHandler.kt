/*
 * Receives the device info JSON from the asynchronous step and records it in an INFO trace under
 * the makeDeviceInfo tag. It then starts the maintenance check, passing activity, context and the
 * original listener on to MaintenanceCheckHandler.
 */
package com.fenvozo.member.auth

import android.app.Activity
import android.content.Context
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result
import org.json.JSONObject

internal class DeviceInfoHandler(
    private val activity: Activity,
    private val context: Context,
    private val listener: (Result) -> Unit
) : (JSONObject) -> Unit {
    override fun invoke(deviceInfo: JSONObject) {
        Logger.trace(LogLevel.INFO, "MemberAuth.initializeInternal", logTagList("makeDeviceInfo"),
            mapOf("device_info" to deviceInfo))
        Auth.checkMaintenance(context, MaintenanceCheckHandler(activity, context, listener))
    }
}
