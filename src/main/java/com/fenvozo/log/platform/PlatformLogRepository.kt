/*
 * Stores platform log entries through PlatformLogDao and uploads them in batches through
 * LogSender. It follows the same save, threshold and send-loop flow as the game log repository,
 * but uses its own keys, table and URL.
 */
package com.fenvozo.log.platform

import android.content.Context
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.log.Log
import com.fenvozo.log.LogRoomDatabase
import com.fenvozo.log.LogSender
import com.fenvozo.log.room.PlatformLogDao
import com.fenvozo.log.room.PlatformLogData
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

@Suppress("UNUSED")
class PlatformLogRepository(context: Context) {
    private val tag = "PlatformLogRepository"

    private val urlKey: String = "log_url"
    private val defaultUrl = "https://logs.collector.example"
    private val logPath = "/multiline/std_stove"
    private val fireCountKey = "minimum_log_fire_count"

    private val dao: PlatformLogDao = LogRoomDatabase.getDatabase(context).logDao()
    private val sending = AtomicBoolean()

    /**
     * Clamped to 1..50 and shared by saveLog's threshold and sendLog's batch size. With a
     * configured value of 20, the insert that brings the stored count to 20 triggers a send.
     */
    fun getSendingLogCount(): Int {
        return Constants.get(fireCountKey, Log.DEFAULT_LOG_FIRE_COUNT).coerceIn(1, 50)
    }

    fun saveLog(context: Context, log: String) {
        val data = PlatformLogData.from(context, log)
        try {
            dao.insert(data)
            val firingCount = getSendingLogCount()
            val count = dao.getLogCount()
            if (count >= firingCount) {
                sendLog(context)
            }
        } catch (e: Exception) {
            Logger.trace(LogLevel.ERROR, "$tag.saveLog", throwable = e)
        }
    }

    // Sends stored logs in batches until none remain or a send fails
    fun sendLog(context: Context) {
        // Only one send loop runs per instance, and a caller that loses compareAndSet returns at
        // once.
        if (!sending.compareAndSet(false, true)) {
            return
        }

        try {
            val count = dao.getLogCount()
            if (count == 0) {
                return
            }

            while (true) {
                val listData = dao.getLogData(getSendingLogCount())

                if (listData.isEmpty()) {
                    break
                }

                val logDataArray = JSONArray()

                listData.forEach { logData ->
                    try {
                        logDataArray.put(JSONObject(logData.getData(context)))
                    } catch (e: JSONException) {
                        // malformed entries are skipped
                    }
                }

                // If no row in the batch parsed as JSON, nothing is sent and the loop ends with
                // those rows still stored.
                if (logDataArray.length() == 0) {
                    break
                }

                // The path is appended to whatever base URL is configured, so the configured value
                // must hold only the base.
                val url = Constants.get(urlKey, defaultUrl) + logPath
                val result = LogSender.send(context, url, logDataArray)
                if (result.isSuccessful) {
                    // Deletes every fetched row, including entries skipped as malformed, so the
                    // next pass fetches new rows.
                    dao.delete(listData)
                } else {
                    break
                }
            }
        } finally {
            // The flag must be cleared on every return and on a throw, or later sends are skipped.
            sending.set(false)
        }
    }
}
