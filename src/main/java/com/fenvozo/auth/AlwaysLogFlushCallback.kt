/*
 * Flushes the log with the stored context whenever invoked and ignores the Result it receives.
 */
package com.fenvozo.auth

import android.content.Context
import com.fenvozo.base.result.Result
import com.fenvozo.log.Log

class AlwaysLogFlushCallback(private val context: Context) : (Result) -> Unit {
    override fun invoke(result: Result) {
        Log.flush(context)
    }
}
