/*
 * Buffers SDK logs in a Room table and ships them in batches. saveLog formats a payload and keeps
 * it inline in the entity, or in an encrypted file referenced by path when it is over 1 MB. It
 * inserts the entity through insertIfBelowLimit with maxLogCount and reports whether flushCount
 * has been reached. sendLog reads up to flushCount entities, rebuilds their JSON, posts it through
 * LogSender and deletes the whole batch whatever the result. The sending flag keeps flushes from
 * overlapping.
 */
package com.fenvozo.base.log

import android.content.Context
import com.fenvozo.base.log.formatter.LogFormatter
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.LogPayload
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.log.room.LogEntity
import com.fenvozo.base.log.room.SdkLogDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

class LogRepository(context: Context) {
    private val tag = "LogRepository"
    private val appContext = context.applicationContext
    private val fileStorage = LogFileStorage(context)
    private val logDao = SdkLogDatabase.getInstance(context).sdkLogDao()
    private val logSender = LogSender(context.applicationContext)
    private val logFormatter = LogFormatter(context)
    /**
     * Claimed by compareAndSet at the start of sendLog and cleared in its finally block, so a
     * flush that throws or returns early still releases it.
     */
    private val sending = AtomicBoolean(false)
    /**
     * This is both the batch size sendLog reads and the threshold needFlush compares against, so
     * setFlushCount changes both together.
     */
    private var flushCount = 50
    private val maxLogCount = 100

    suspend fun sendLog(): Unit = withContext(Dispatchers.IO) {
        // This returns before sending is claimed, so the flag stays untouched when Logger is not
        // initialized.
        if (!Logger.isInitialized()) return@withContext

        // Skip (not overwrite) if already sending (idempotent)
        if (!sending.compareAndSet(false, true)) return@withContext

        try {
            // 1. Fetch batch from Room
            val batch = logDao.getLogs(flushCount)
            // Returning from inside try still runs finally, which resets sending.
            if (batch.isEmpty()) return@withContext

            // 2. Rebuild full log JSONs from file_path/content references
            val validLogs = mutableListOf<JSONObject>()
            val invalidEntities = mutableListOf<LogEntity>()

            batch.forEach { entity ->
                try {
                    // A set filePath always wins; content is used only when filePath is null, and
                    // a failed file read goes to the catch below.
                    val origin = entity.filePath?.let { path ->
                        // Log stored in file due to size
                        fileStorage.readLogFromFile(path)
                    } ?: entity.content?.let {
                        // Log stored as text in Room due to size
                        entity.getDecryptedContent(appContext)
                    }
                    // Null or empty text, or a JSON parse failure caught below, marks only that
                    // entity invalid; the rest of the batch carries on.
                    if (!origin.isNullOrEmpty()) {
                        validLogs.add(JSONObject(origin))
                    } else {
                        invalidEntities.add(entity)
                        Logger.trace(LogLevel.TEST, "$tag.sendLog", params = mapOf("log_string" to "empty"))
                    }
                } catch (e: Exception) {
                    Logger.trace(LogLevel.TEST, "$tag.sendLog",
                        params = mapOf("file_path" to entity.filePath), throwable = e)
                    invalidEntities.add(entity)
                }
            }

            // 3. Remove invalid logs
            if (invalidEntities.isNotEmpty()) {
                // Invalid rows and their files are removed before sending so they cannot come back
                // in later batches; deleteLogFile returns false for null paths.
                logDao.deleteByIds(invalidEntities.map { it.id })
                invalidEntities.forEach { fileStorage.deleteLogFile(it.filePath) }
            }

            // If every entry was invalid, nothing is posted, and the invalid rows are already
            // gone.
            if (validLogs.isEmpty()) return@withContext

            // 4. Attempt to send logs
            val success = logSender.sendLogs(validLogs)
            if (!success) {
                Logger.trace(LogLevel.TEST, "$tag.sendLog", tags = logTagList("failed"))
            }

            // 5. Cleanup: delete all logs in this batch (success or fail)
            // Delete files
            batch.forEach { fileStorage.deleteLogFile(it.filePath) }
            // Delete metadata from Room
            val batchIds = batch.map { it.id }
            // These ids are deleted whether or not the post succeeded, so a failed batch is
            // dropped rather than retried.
            logDao.deleteByIds(batchIds)
        } finally {
            sending.set(false)
        }
    }

    suspend fun saveLog(payload: LogPayload) = withContext(Dispatchers.IO) {
        // If building the string runs out of memory, a fixed placeholder message is stored in
        // place of the log.
        val jsonContent = logFormatter.create(payload.toJSONObject()).let {
            try {
                it.toString()
            } catch (e: OutOfMemoryError) {
                Logger.trace(LogLevel.TEST, "$tag.saveLog", params = mapOf("log_string" to "OOM"))
                "Log is too large to process"
            }
        }

        // Decide storage method
        val savedEntity = if (jsonContent.toByteArray().size > 1024 * 1024) {
            // 2. Save a large log(1MB+) as a file and record it in Room.
            val filePath = fileStorage.saveLogFile(jsonContent)
            // If the file is missing after writing, savedEntity is null and nothing is inserted.
            filePath?.let {
                Logger.trace(LogLevel.TEST, "$tag.saveLog", logTagList("fileLog"), mapOf("log_name" to payload.name))
                LogEntity.create(appContext, filePath = it, timestamp = System.currentTimeMillis())
            }
        } else {
            // 2. Room Entity For Small Files
            LogEntity.create(appContext, content = jsonContent, timestamp = System.currentTimeMillis())
        }

        // 3. Save metadata to Room Based On Storage Method
        savedEntity?.let {
            try {
                // A false result is only traced, and insert exceptions are traced and swallowed,
                // so saveLog still returns the flush check.
                val res = logDao.insertIfBelowLimit(it, maxLogCount)
                if (!res) {
                    Logger.trace(LogLevel.TEST, "$tag.saveLog",
                        params = mapOf("reason" to "Max log count ($maxLogCount) reached"))
                }
            } catch (e: Exception) {
                Logger.trace(LogLevel.TEST, "$tag.saveLog",
                    params = mapOf("reason" to "Room insert failed", "log_size" to jsonContent.length), throwable = e)
            }
        }
        // Returns true once the row count reaches flushCount, for example 50 or more rows with the
        // default of 50.
        return@withContext needFlush()
    }

    suspend fun updateLogPolicy(): Boolean = withContext(Dispatchers.IO) {
        // Runs the blocking policy request on the IO dispatcher and returns its target flag.
        logSender.fetchLoggingPolicy(logFormatter.policyRequest())
    }

    fun setExternalId(id: String) = logFormatter.setExternalId(id)

    fun setUserInfo(userInfo: JSONObject?) = logFormatter.setUserInfo(userInfo)

    fun setFlushCount(count: Int) { flushCount = count }

    /**
     * This queries Room on the calling thread; saveLog calls it inside its IO context.
     */
    fun needFlush(): Boolean {
        val logCount = logDao.getLogCount()
        return logCount >= flushCount
    }
}
