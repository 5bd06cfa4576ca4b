/*
 * Stores each log string AES-encrypted through Utils in its own file under the app's private files
 * directory. It reads and decrypts such a file back by path and deletes it. Callers keep the
 * returned path to find the file later.
 */
package com.fenvozo.base.log

import android.content.Context
import com.fenvozo.base.util.Utils
import java.io.File
import java.util.UUID

/**
 * Handles file-based log storage operations.
 * Used for large logs that exceed Room's optimal storage size.
 *
 */
class LogFileStorage(private val context: Context) {
    /**
     * Saves log content to a file and returns its path.
     * Returns null if the file does not exist after writing.
     */
    fun saveLogFile(logString: String): String? {
        val encrypted = Utils.encryptByAES(context, logString)
        // The timestamp plus a random UUID keeps names distinct even for two saves in the same
        // millisecond, so no file is overwritten.
        val fileName = "sdk_log_${System.currentTimeMillis()}_${UUID.randomUUID()}.log"
        val file = File(context.filesDir, fileName)
        file.writeText(encrypted)
        return file.absolutePath.takeIf { File(it).exists() }
    }

    /**
     * Reads log content from a file path.
     */
    fun readLogFromFile(path: String): String {
        return Utils.decryptByAES(context, File(path).readText())
    }

    /**
     * Deletes a log file. Returns true if deleted successfully.
     */
    fun deleteLogFile(path: String?): Boolean {
        // A null path, as for logs kept inline in the database, yields false and deletes nothing;
        // so does a file that is already gone.
        return path?.let {
            val file = File(it)
            file.exists() && file.delete()
        } ?: false
    }
}
