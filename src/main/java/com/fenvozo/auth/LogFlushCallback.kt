/*
 * Ignores the result it receives and flushes the log for the given context, but only when flushLog
 * is true.
 */
package com.fenvozo.auth

import android.content.Context
import com.fenvozo.base.result.Result
import com.fenvozo.log.Log

class LogFlushCallback(private val flushLog: Boolean, private val context: Context) : (Result) -> Unit {
    override fun invoke(result: Result) {
        if (flushLog) {
            Log.flush(context)
        }
    }
}
