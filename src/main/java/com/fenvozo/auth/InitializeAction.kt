/*
 * Initializes auth as a chain of asynchronous steps: constants load for the zone, device info is
 * built, maintenance is checked, then the app version is checked. Only after all of these does it
 * restore the stored token, start observers, lifecycle callbacks and the heartbeat timer, and mark
 * auth initialized. A failing step calls the callback with its error result and stops the chain,
 * so each run reports one result. When auth is already initialized, it only restores the stored
 * token and reports success.
 */
package com.fenvozo.auth

import android.app.Activity
import android.content.Context
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result
import com.fenvozo.log.CommonLog

internal class InitializeAction(
    val context: Context,
    val callback: (Result) -> Unit,
    val auth: Auth,
    val activity: Activity
) : () -> Unit {
    override fun invoke() {
        // A repeated call skips every server check, because the flag is set only at the end of a
        // full successful run.
        if (Auth.isInitialized) {
            val accessTokenInStorage = AccessToken.getAccessTokenFromStorage(context)
            accessTokenInStorage?.also {
                Auth.setAccessToken(context, accessTokenInStorage, false)
            }

            callback(Result.successResult)
            return
        }

        // The zone is lowercased before use, and a missing value ends initialization with a
        // configuration error.
        var zone = Auth.getZone(context)?.lowercase()
        if (zone == null) {
            callback(Auth.getAuthConfigurationErrorResult("set meta-data 'com.fenvozo.environment' in AndroidManifest.xml"))
            return
        }

        auth.zone = zone
        Constants.init(context, context.packageName, zone) { result ->
            if (!result.isSuccessful) {
                callback(result)
                return@init
            }

            // Both IDs default to the empty string, so a missing key and an empty value are
            // rejected alike.
            val clientId = Constants.get("client_id", "")
            val serviceId = Constants.get("service_id", "")
            if (clientId.isEmpty() || serviceId.isEmpty()) {
                val message = "Check constants server : client_id and service_id are null or empty"
                callback(Auth.getAuthConfigurationErrorResult(message))
                return@init
            }

            CommonLog.makeDeviceInfoAsync(context) { deviceInfo ->
                Logger.trace(
                    LogLevel.INFO,
                    "Auth.initializeInternal",
                    logTagList("makeDeviceInfo"),
                    mapOf("device_info" to deviceInfo)
                )

                // Maintenance is checked before the version, and during maintenance the result
                // carries the config while nothing else is set up.
                Auth.checkMaintenance(context) { isMaintenance, maintenanceConfig ->
                    if (isMaintenance) {
                        val maintenanceResult = Result(
                            "com.fenvozo.auth",
                            30003,
                            "MaintenanceError",
                            mapOf("maintenance_config" to maintenanceConfig)
                        )
                        callback(maintenanceResult)
                        return@checkMaintenance
                    }

                    val appUpdate = Auth.getAppUpdate()
                    val versionCheck = Auth.getAppVersionStatus(appUpdate)
                    // Status 1 stops initialization with an update error carrying the update
                    // config. Status 2 lets it finish, but its success result still carries that
                    // config.
                    if (versionCheck == 1) {
                        val updateRequiredResult =
                            Result("com.fenvozo.auth", 30004, "AppUpdateError", mapOf("update_config" to appUpdate.toString()))
                        callback(updateRequiredResult)
                        return@checkMaintenance
                    }

                    val accessTokenInStorage = AccessToken.getAccessTokenFromStorage(context)
                    accessTokenInStorage?.also {
                        Auth.setAccessToken(context, accessTokenInStorage, false)
                    }

                    Auth.setNetworkObserver()
                    Auth.setLifecycleCallback(activity)
                    com.fenvozo.log.Log.setLifecycleCallback(activity)
                    Auth.runHeartbeatTimer(context)
                    // The flag is set only after observers and timers are in place, so a later
                    // call takes the short path.
                    Auth.isInitialized = true

                    val initializeResult = if (versionCheck == 2)
                        Result("com.fenvozo.success", 0, "Success", mapOf("update_config" to appUpdate.toString()))
                    else
                        Result.successResult

                    callback(initializeResult)
                }
            }
        }
    }
}
