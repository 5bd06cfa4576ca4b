/*
 * Turns one trace into the JSON that LogFormatter.create wraps under "log".
 */
package com.fenvozo.base.log.model

import com.fenvozo.base.LogTagResolver
import com.fenvozo.base.json.putIgnoreException
import org.json.JSONArray
import org.json.JSONObject

/**
 * One trace, as LogRepository stores it.
 */
class LogPayload(
    val level: LogLevel?,
    val name: String,
    val tags: List<LogTagValue>?,
    val params: Map<String, Any?>?,
    val throwable: Throwable?,
    val timestamp: Long = System.currentTimeMillis()
) {
    /**
     * A null level, tags, params or throwable leaves its key out. timestamp is the time the
     * payload was built, so a trace saved later keeps the time it was made.
     */
    fun toJSONObject(): JSONObject = JSONObject().apply {
        putIgnoreException("level", level?.name)
        putIgnoreException("name", name)
        tags?.let { putIgnoreException("tags", JSONArray(it.map(LogTagResolver))) }
        params?.let { putIgnoreException("params", JSONObject(it)) }
        throwable?.let { putIgnoreException("stack_trace", android.util.Log.getStackTraceString(it)) }
        putIgnoreException("timestamp", timestamp)
    }
}
