/*
 * Builds platform log entries from LogEvent values in three shapes and saves each one through
 * PlatformLogRepository on a background coroutine. Each shape nests the event fields inside the
 * object from CommonLog.buildCommonLog, and the result is stored as a string.
 */
package com.fenvozo.log.platform

import android.content.Context
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.result.Result
import com.fenvozo.log.CommonLog
import com.fenvozo.log.LogEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

@Suppress("UNUSED")
class PlatformLogger(context: Context) {
    private val repository = PlatformLogRepository(context)

    /**
     * Saves only the event name and parameters, under action_info. The listener receives success
     * on the UI thread after saveLog returns.
     */
    fun add(context: Context, event: LogEvent, listener: ((Result) -> Unit)? = null) {
        val scope = CoroutineScope(Dispatchers.Default)
        scope.launch {
            repository.saveLog(context, JSONObject().apply {
                putIgnoreException("action_type", event.name)
                putIgnoreException("action_param", event.parameters)
            }.let {
                CommonLog.buildCommonLog(context, event).apply {
                    putIgnoreException("action_info", it)
                }.toString()
            })

            // saveLog logs errors raised inside its try block instead of throwing, so success is
            // posted after such failures as well.
            ThreadHelper.runOnUiThread {
                listener?.invoke(Result.successResult)
            }
        }
    }

    /**
     * Also saves the category and simple-value fields, nested under custom_action_info instead of
     * action_info.
     */
    fun addCustomLog(context: Context, event: LogEvent, listener: ((Result) -> Unit)? = null) {
        val scope = CoroutineScope(Dispatchers.Default)
        scope.launch {
            repository.saveLog(context, JSONObject().apply {
                putIgnoreException("action_type", event.name)
                putIgnoreException("action_category1", event.category1)
                putIgnoreException("action_category2", event.category2)
                putIgnoreException("action_simple_value", event.simpleValue)
                putIgnoreException("action_param", event.parameters)
            }.let {
                CommonLog.buildCommonLog(context, event).apply {
                    putIgnoreException("custom_action_info", it)
                }.toString()
            })

            ThreadHelper.runOnUiThread {
                listener?.invoke(Result.successResult)
            }
        }
    }

    /**
     * Marks the entry with log_source_type global_latency_map and takes no listener, so callers
     * get no notice when the save finishes.
     */
    fun addLatencyLog(context: Context, event: LogEvent) {
        val scope = CoroutineScope(Dispatchers.Default)
        scope.launch {
            repository.saveLog(context, JSONObject().apply {
                putIgnoreException("action_type", event.name)
                putIgnoreException("action_param", event.parameters)
            }.let {
                CommonLog.buildCommonLog(context, event).apply {
                    putIgnoreException("log_source_type", "global_latency_map")
                    putIgnoreException("action_info", it)
                }.toString()
            })
        }
    }

    /**
     * Sends on the calling thread and returns when the send loop ends, or at once if a send is
     * already running.
     */
    fun flush(context: Context) {
        repository.sendLog(context)
    }
}
