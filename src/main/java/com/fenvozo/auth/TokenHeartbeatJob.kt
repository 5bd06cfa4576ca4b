/*
 * Coroutine body that waits one interval, then loops sending a silent heartbeat every
 * intervalSeconds until its coroutine is cancelled.
 */
package com.fenvozo.auth

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class TokenHeartbeatJob(
    private val intervalSeconds: Int,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Seconds become milliseconds, so 30 gives a 30000 ms wait.
        delay((intervalSeconds * 1000).toLong())
        while (true) {
            // A set heartbeatFlag skips only this round; the loop keeps waiting.
            if (!Auth.heartbeatFlag) {
                Auth.sendHeartbeat(
                    context = context,
                    type = "heartbeat",
                    silent = true
                )
            }
            delay((intervalSeconds * 1000).toLong())
        }
    }
}
