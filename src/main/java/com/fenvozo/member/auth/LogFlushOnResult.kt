/*
 * Result callback that ignores the result's content and flushes the log for the context only when
 * built with flush set to true.
 */
package com.fenvozo.member.auth

import android.content.Context
import com.fenvozo.base.result.Result
import com.fenvozo.log.Log

internal class LogFlushOnResult(private val flush: Boolean, private val context: Context) : (Result) -> Unit {
    override fun invoke(result: Result) {
        if (flush) {
            Log.flush(context)
        }
    }
}
