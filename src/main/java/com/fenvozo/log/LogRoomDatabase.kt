/*
 * Builds the Room database of stored platform logs at most once and then returns that same
 * instance to every caller.
 */
package com.fenvozo.log

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.fenvozo.log.room.PlatformLogDao
import com.fenvozo.log.room.PlatformLogData

/**
 * The platform logs waiting to be sent. One instance per process.
 */
@Database(entities = [PlatformLogData::class], version = 1, exportSchema = false)
abstract class LogRoomDatabase : RoomDatabase() {
    abstract fun logDao(): PlatformLogDao

    companion object {
        /**
         * Volatile so that a thread reading outside the lock sees an instance that another thread
         * has stored.
         */
        @Volatile
        private var instance: LogRoomDatabase? = null

        /**
         * Checks again inside the lock so that two first callers cannot both build a database.
         */
        fun getDatabase(context: Context): LogRoomDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, LogRoomDatabase::class.java, "com.fenvozo.log.db")
                .build().also { instance = it }
        }
    }
}
