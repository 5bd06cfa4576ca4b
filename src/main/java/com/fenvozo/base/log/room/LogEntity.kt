package com.fenvozo.base.log.room

import android.content.Context
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.fenvozo.base.util.Utils

/**
 * One stored SDK log: either its text, encrypted by Utils.encryptByAES, or the path of the
 * (already encrypted) file LogFileStorage wrote it to.
 */
@Entity(tableName = "sdk_log")
class LogEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val filePath: String?,
    val content: String?,
    val timestamp: Long
) {
    fun getDecryptedContent(context: Context): String? = content?.let { Utils.decryptByAES(context, it) }

    companion object {
        fun create(context: Context, filePath: String? = null, content: String? = null, timestamp: Long) =
            LogEntity(0, filePath, content?.let { Utils.encryptByAES(context, it) }, timestamp)
    }
}
