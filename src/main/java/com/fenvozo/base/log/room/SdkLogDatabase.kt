/*
 * The Room database behind the sdk_log table that SdkLogDao reads and writes.
 */
package com.fenvozo.base.log.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * The SDK's traces waiting to be sent. One instance per process.
 */
@Database(entities = [LogEntity::class], version = 1, exportSchema = false)
abstract class SdkLogDatabase : RoomDatabase() {
    abstract fun sdkLogDao(): SdkLogDao

    companion object {
        @Volatile
        private var instance: SdkLogDatabase? = null

        /**
         * The volatile read skips the lock once the instance exists. The second check inside the
         * lock stops two threads from each building one. The application context keeps no activity
         * alive.
         */
        fun getInstance(context: Context): SdkLogDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, SdkLogDatabase::class.java, "com.fenvozo.base.log.db")
                .build().also { instance = it }
        }
    }
}
