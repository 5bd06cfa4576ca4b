/*
 * Refreshes the logger policy over and over until the scope stops being active, sleeping between
 * rounds for a configured interval. Cancellation and any other Exception end the loop and are only
 * traced, not rethrown.
 */
package com.fenvozo.base

import com.fenvozo.base.constants.Constants
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class PolicyUpdateLoop {
    suspend fun run(scope: CoroutineScope) {
        try {
            do {
                Logger.updatePolicy()

                // This check runs before the sleep, so a scope cancelled during the update exits
                // without one more wait.
                if (!scope.isActive) {
                    return
                }

                // Interval is configured in seconds
                val interval = (Constants.get("targeting_interval_sec", 1800) * 1000).toLong()
                delay(interval)
            } while (scope.isActive)
        } catch (e: CancellationException) {
            Logger.trace(LogLevel.TEST, "Logger.startPolicyUpdate cancelled")
        } catch (e: Exception) {
            Logger.trace(LogLevel.TEST, "Logger.startPolicyUpdate exception", throwable = e)
        }
    }
}
