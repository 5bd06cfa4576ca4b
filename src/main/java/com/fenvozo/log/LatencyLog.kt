/*
 * Samples calls to time one GET against a configured endpoint and records a per-phase latency
 * breakdown. measure() checks a configured percentage and returns early for calls it does not
 * pick. Otherwise it sends the request through Network.performRequest. The callback reads phase
 * timestamps from metricsMap and checks configured headers to set an acceleration flag. It merges
 * client details with the platform and region from the JSON response and passes one event to
 * Log.addLatencyLog.
 */
package com.fenvozo.log

import android.content.Context
import android.os.Build
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.localization.Localization
import com.fenvozo.base.network.HttpMethod
import com.fenvozo.base.network.Network
import com.fenvozo.base.network.Request
import com.fenvozo.base.util.Utils
import org.json.JSONArray
import org.json.JSONObject

internal class LatencyLog {
    private val urlKey: String = "latency_map_url"
    private val defaultUrl: String = "https://latency-map.example"

    private val chanceKey: String = "latency_map_chance"
    /**
     * A percentage: 30 lets about 30 of every 100 calls continue past the sampling check.
     */
    private val defaultChance: Int = 30

    private val accelerationHeaderKey: String = "latency_map_acceleration_header_key"
    /**
     * An empty JSON array requires no headers, so the loop finds nothing missing and acceleration
     * stays true.
     */
    private val defaultHeaderKeys: String = "[]"

    internal fun measure(context: Context) {
        val chance = Constants.get(chanceKey, defaultChance)
        // Zero exits before drawing a number, and a negative chance never passes the check below
        // because draws start at 1.
        if (chance == 0) {
            return
        }

        // Only a sampled percentage of sessions measure latency
        if (chance < (1..100).random()) {
            // random() draws from 1 to 100 inclusive, so with chance 30 draws 1–30 continue and
            // 31–100 return; a chance of 100 or more always continues.
            return
        }

        // Read before the request starts, so it reflects the connection at the time of the call.
        val connectedWIFI = Utils.connectedWIFI(context)
        val url = Constants.get(urlKey, defaultUrl)
        val request = Request(
            url = url,
            method = HttpMethod.GET
        ).setModule("Log")
            .setVersion("2.8.3")

        // Wall-clock milliseconds, reported as client_info.request; the phase timings come from
        // metricsMap instead.
        val timeStart = System.currentTimeMillis()
        // Only a successful result does any work, so a failed request logs nothing.
        Network.performRequest(request) { result, response, metricsMap ->
            if (result.isSuccessful) {
                response!!
                metricsMap!!
                try {
                    val accelerationHeaderKeysString =
                        Constants.get(accelerationHeaderKey, defaultHeaderKeys)
                    // A configured string that is not a JSON array throws here, and the catch at
                    // the end drops the whole event.
                    val accelerationHeaderKeysJsonArray = JSONArray(accelerationHeaderKeysString)
                    // Accelerated only if every configured header is present in the response
                    var acceleration = true
                    for (i in 0..<accelerationHeaderKeysJsonArray.length()) {
                        val headerKey = accelerationHeaderKeysJsonArray.getString(i)

                        // Keys are matched with containsKey; the first missing key marks the
                        // response as not accelerated and ends the loop.
                        if (response.allHeaderFields.containsKey(headerKey) == false) {
                            acceleration = false
                            break
                        }
                    }

                    val deviceInfo = CommonLog.makeDeviceInfo()

                    val clientInfo = mapOf(
                        "ip" to Constants.get("ip", ""),
                        "nation" to Constants.get("nation", ""),
                        "lang" to Localization.getLanguageString(context),
                        "timezone" to Constants.get("timezone", ""),
                        "utc_offset" to Constants.get("utc_offset", ""),
                        "carrier" to deviceInfo.getString("carrier"),
                        "os" to "AOS",
                        "os_version" to Build.VERSION.RELEASE,
                        "request" to timeStart,
                        "connectedWIFI" to connectedWIFI
                    )

                    // The body must be a JSON object with string fields platform and region, or
                    // getString throws and no event is logged.
                    val responseJson = JSONObject(String(response.body))

                    // Each phase stores its start, its end and result = end − start; for example,
                    // dnsStart 100 and dnsEnd 130 give 30. A missing key makes the !! throw and
                    // drops the event.
                    val dnsInfo = mapOf(
                        "request" to metricsMap["dnsStart"],
                        "response" to metricsMap["dnsEnd"],
                        "result" to metricsMap["dnsEnd"]!! - metricsMap["dnsStart"]!!
                    )

                    val connectInfo = mapOf(
                        "request" to metricsMap["connectStart"],
                        "response" to metricsMap["connectEnd"],
                        "result" to metricsMap["connectEnd"]!! - metricsMap["connectStart"]!!
                    )

                    // Spans from sending the request headers to the start of the response body.
                    val headerInfo = mapOf(
                        "request" to metricsMap["requestHeadersStart"],
                        "response" to metricsMap["responseBodyStart"],
                        "result" to metricsMap["responseBodyStart"]!! - metricsMap["requestHeadersStart"]!!
                    )

                    // The overall result covers the whole call, from callStart to responseBodyEnd.
                    val serverInfo = mapOf(
                        "acceleration" to acceleration,
                        "platform" to responseJson.getString("platform"),
                        "region" to responseJson.getString("region"),
                        "request" to metricsMap["callStart"],
                        "response" to metricsMap["responseBodyEnd"],
                        "result" to metricsMap["responseBodyEnd"]!! - metricsMap["callStart"]!!,
                        "latency_info" to mapOf(
                            "dns_resolution" to dnsInfo,
                            "established" to connectInfo,
                            "recv_first_byte" to headerInfo
                        )
                    )

                    val dataMap = mapOf(
                        "client_info" to clientInfo,
                        "server_info" to arrayOf(serverInfo)
                    )

                    Log.addLatencyLog(
                        context, LogEvent(
                            "",
                            parameters = JSONObject(dataMap)
                        )
                    )
                } catch (_: Exception) {
                }
            }
        }
    }
}
