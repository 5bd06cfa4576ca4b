/*
 * Measures the round trip of one GET to the latency map URL and records the elapsed milliseconds
 * together with the result's error code.
 */
package com.fenvozo.log

import com.fenvozo.base.constants.Constants
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.network.HttpMethod
import com.fenvozo.base.network.Network
import com.fenvozo.base.network.Request

/**
 * Times one request to the latency map and traces it through Logger, so it needs no context.
 */
internal class NGdsLatencyLog {
    /**
     * Returns at once; the trace is written later, when the request's callback runs.
     */
    internal fun measure() {
        // Without latency_map_url in Constants, the built-in default URL is used.
        val request = Request(Constants.get("latency_map_url", "https://latency-map.example"), HttpMethod.GET)
            .setModule(Log.ModuleName)
            .setVersion("2.8.3")
        // Taken just before sending, so the traced latency covers the whole request, failures
        // included.
        val timeStart = System.currentTimeMillis()
        Network.performRequest(request) { result, _ ->
            Logger.trace(
                LogLevel.INFO, "NGdsLatencyLog.measure",
                params = mapOf("latency" to System.currentTimeMillis() - timeStart, "result" to result.errorCode)
            )
        }
    }
}
