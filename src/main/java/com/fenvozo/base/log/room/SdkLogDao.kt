package com.fenvozo.base.log.room

import androidx.room.Dao
import androidx.room.Query

@Dao
abstract class SdkLogDao {
    @Query("SELECT COUNT(*) FROM sdk_log")
    abstract fun getLogCount(): Int

    /**
     * The oldest logs first.
     */
    @Query("SELECT * FROM sdk_log ORDER BY id LIMIT :limit")
    abstract fun getLogs(limit: Int): List<LogEntity>

    @Query("DELETE FROM sdk_log WHERE id IN (:ids)")
    abstract fun deleteByIds(ids: List<Long>)

    /**
     * One statement, so the count and the insert cannot be split by another writer. Gives the new
     * row's id, or -1 when nothing was inserted.
     */
    @Query("INSERT INTO sdk_log (filePath, content, timestamp) SELECT :filePath, :content, :timestamp WHERE (SELECT COUNT(*) FROM sdk_log) < :max")
    abstract fun insertBelowLimit(filePath: String?, content: String?, timestamp: Long, max: Int): Long

    /**
     * Inserts only while fewer than [max] logs are stored; false when the log was not kept.
     */
    fun insertIfBelowLimit(log: LogEntity, max: Int): Boolean =
        insertBelowLimit(log.filePath, log.content, log.timestamp, max) != -1L
}
