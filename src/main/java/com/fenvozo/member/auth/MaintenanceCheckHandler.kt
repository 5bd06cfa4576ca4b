/*
 * Completes initialization after a maintenance check. Maintenance reports error 30003 along with
 * its config. Otherwise the app-version status decides. Status 1 reports error 30004 with the
 * update config. Any other status restores a stored token, installs observers, lifecycle callbacks
 * and the heartbeat timer, marks Auth initialized and reports success.
 */
package com.fenvozo.member.auth

import android.app.Activity
import android.content.Context

import com.fenvozo.base.result.Result
import com.fenvozo.log.Log

class MaintenanceCheckHandler(
    private val activity: Activity,
    private val context: Context,
    private val callback: (Result) -> Unit
) : (Boolean, String) -> Unit {
    override fun invoke(isMaintenance: Boolean, maintenanceConfig: String) {
        when {
            isMaintenance -> {
                callback(Result("com.fenvozo.auth", 30003, "MaintenanceError",
                    mapOf("maintenance_config" to maintenanceConfig)))
            }
            else -> {
                val updateConfig = Auth.getAppUpdate()
                val versionStatus = Auth.getAppVersionStatus(updateConfig)

                when (versionStatus) {
                    1 -> {
                        callback(Result("com.fenvozo.auth", 30004, "AppUpdateError",
                            mapOf("update_config" to updateConfig.toString())))
                    }
                    else -> {
                        // All of this setup runs before the callback, so the caller already sees
                        // Auth.isInitialized as true. A token is restored only when storage
                        // returns one.
                        AccessToken.getAccessTokenFromStorage(context)?.let { Auth.setAccessToken(context, it, false) }
                        Auth.setNetworkObserver()
                        Auth.setLifecycleCallback(activity)
                        Log.setLifecycleCallback(activity)
                        Auth.runHeartbeatTimer(context)
                        Auth.isInitialized = true

                        // Status 2 still succeeds with code 0 but attaches the update config.
                        // Every other status uses the shared success result.
                        val result = if (versionStatus == 2) {
                            Result("com.fenvozo.success", 0, "Success",
                                mapOf("update_config" to updateConfig.toString()))
                        } else {
                            Result.successResult
                        }
                        callback(result)
                    }
                }
            }
        }
    }
}
