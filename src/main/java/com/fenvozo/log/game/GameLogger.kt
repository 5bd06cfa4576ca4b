/*
 * Turns LogEvent values into game log JSON and hands them to GameLogRepository, which stores and
 * uploads them.
 */
package com.fenvozo.log.game

import android.content.Context
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.result.Result
import com.fenvozo.log.CommonLog
import com.fenvozo.log.LogEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

@Suppress("UNUSED")
class GameLogger(context: Context) {
    private val repository: GameLogRepository = GameLogRepository(context)

    fun add(context: Context, event: LogEvent, listener: ((Result) -> Unit)? = null) {
        val scope = CoroutineScope(Dispatchers.Default)
        // Building and saving run on Dispatchers.Default, so add returns before the row is stored.
        // The listener is posted to the UI thread only after saveLog returns.
        scope.launch {
            repository.saveLog(context, JSONObject().apply {
                putIgnoreException("action_type", event.name)
                putIgnoreException("action_category1", event.category1)
                putIgnoreException("action_category2", event.category2)
                putIgnoreException("action_simple_value", event.simpleValue)
                putIgnoreException("action_param", event.parameters)
            }.let {
                CommonLog.buildCommonLog(context, event).apply {
                    putIgnoreException("custom_action_info", it)
                }.toString()
            })

            ThreadHelper.runOnUiThread {
                listener?.invoke(Result.successResult)
            }
        }
    }

    /**
     * Runs sendLog on the calling thread and returns when its loop ends, or at once if another
     * send is in progress.
     */
    fun flush(context: Context) {
        repository.sendLog(context)
    }
}
