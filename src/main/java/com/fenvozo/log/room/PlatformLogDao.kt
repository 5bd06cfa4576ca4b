/*
 * Room access to the platform_log table: store one log, count them, read a batch oldest first, and
 * delete given rows.
 */
package com.fenvozo.log.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface PlatformLogDao {
    @Insert
    fun insert(data: PlatformLogData)

    @Query("SELECT COUNT(*) FROM platform_log")
    fun getLogCount(): Int

    /**
     * The oldest logs first.
     */
    @Query("SELECT * FROM platform_log ORDER BY id LIMIT :limit")
    fun getLogData(limit: Int): List<PlatformLogData>

    /**
     * Rows are matched by primary key, so pass the objects that getLogData returned.
     */
    @Delete
    fun delete(data: List<PlatformLogData>)
}
