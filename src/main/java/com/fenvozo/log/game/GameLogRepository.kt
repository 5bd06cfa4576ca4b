/*
 * Stores game log entries in the Room-backed GameLogDao and uploads them as JSON arrays through
 * LogSender. saveLog inserts one row, then calls sendLog on the same thread once the stored count
 * reaches the fire count. sendLog reads rows in batches of that size and deletes each batch after
 * a successful send. It loops until no rows remain, a batch has no parseable entries, or a send
 * fails.
 */
package com.fenvozo.log.game

import android.content.Context
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.log.Log
import com.fenvozo.log.LogRoomDatabase
import com.fenvozo.log.LogSender
import com.fenvozo.log.room.GameLogDao
import com.fenvozo.log.room.GameLogData
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

@Suppress("UNUSED")
class GameLogRepository(context: Context) {
    private val tag = "GameLogRepository"

    private val urlKey: String = "game_log_url"
    private val defaultUrl = "https://logs.collector.example/multiline/std_stove"
    private val fireCountKey = "minimum_game_log_fire_count"

    private val dao: GameLogDao = LogRoomDatabase.getDatabase(context).gameLogDao()
    /**
     * True while a send loop runs. A concurrent caller of sendLog returns at once instead of
     * waiting, and its rows stay stored for the running loop or a later call.
     */
    private val sending = AtomicBoolean()

    fun saveLog(context: Context, log: String) {
        val data = GameLogData.from(context, log)
        try {
            dao.insert(data)
            // The fire count is clamped to 1..50, so a configured 0 acts as 1 and 80 acts as 50.
            // The same value is the send threshold here and the batch size in sendLog.
            val firingCount = Constants.get(fireCountKey, Log.DEFAULT_LOG_FIRE_COUNT).coerceIn(1, 50)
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
        if (!sending.compareAndSet(false, true)) {
            return
        }

        try {
            val count = dao.getLogCount()
            if (count == 0) {
                return
            }

            while (true) {
                val listData =
                    dao.getLogData(Constants.get(fireCountKey, Log.DEFAULT_LOG_FIRE_COUNT).coerceIn(1, 50))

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

                val url = Constants.get(urlKey, defaultUrl)
                val result = LogSender.send(context, url, logDataArray)
                if (result.isSuccessful()) {
                    // Deletes every fetched row, including entries skipped as malformed, so the
                    // next pass reads new rows.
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
