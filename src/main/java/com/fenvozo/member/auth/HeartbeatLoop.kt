/*
 * Suspends without end, tracking a "heartbeat" event after each wait unless Auth reports
 * heartbeats paused; it stops only when its coroutine is cancelled.
 */
package com.fenvozo.member.auth

import android.content.Context
import kotlinx.coroutines.delay

internal class HeartbeatLoop(private val delaySeconds: Int, private val context: Context) {
    suspend operator fun invoke() {
        while (true) {
            // Seconds become milliseconds, so 30 gives a 30000 ms wait.
            delay((delaySeconds * 1000).toLong())

            if (!Auth.heartbeatPaused) Auth.trackEvent(context, "heartbeat", result = true)
        }
    }
}
