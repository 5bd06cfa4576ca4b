package com.fenvozo.log.room

import android.content.Context
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.fenvozo.base.util.Utils

/**
 * One stored platform log. The log text is kept encrypted by Utils.encryptByAES.
 */
@Entity(tableName = "platform_log")
class PlatformLogData(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val content: String
) {
    fun getData(context: Context): String = Utils.decryptByAES(context, content)

    companion object {
        fun from(context: Context, log: String) = PlatformLogData(0, Utils.encryptByAES(context, log))
    }
}
