/*
 * The SDK's trace entry point. Every trace is written to android.util.Log. Once Constants are
 * fetched, initialize makes the LogRepository and starts the PolicyUpdateLoop; while the crash-log
 * target endpoint says this client is a target, traces other than TEST ones are saved through
 * LogRepository, which sends them in batches, and flush sends what is stored. Traces made before
 * the first policy answer are kept in memory and saved once it says so.
 */
package com.fenvozo.base.log

import android.content.Context
import android.util.Log
import com.fenvozo.base.LogTagResolver
import com.fenvozo.base.PolicyUpdateLoop
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.LogPayload
import com.fenvozo.base.log.model.LogTagValue
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object Logger {
    private const val LogcatTag = "Fenvozo"
    private const val MaxTempLogCount = 100

    /**
     * Saves and sends start on one thread in call order and take the mutex in that order, so a
     * flush sends what was traced before it.
     */
    private val scope = CoroutineScope(
        SupervisorJob() + Executors.newSingleThreadExecutor { Thread(it, "fenvozo-logger").apply { isDaemon = true } }
            .asCoroutineDispatcher() + CoroutineExceptionHandler { _, e -> Log.e(LogcatTag, "Logger", e) }
    )
    private val mutex = Mutex()

    @Volatile
    private var repository: LogRepository? = null

    @Volatile
    private var externalId: String? = null

    @Volatile
    private var target = false

    /**
     * Traces waiting for the first policy answer; null once it came.
     */
    private var tempLogs: MutableList<LogPayload>? = ArrayList()

    /**
     * A null level is written at debug priority. TEST traces only go to logcat.
     */
    fun trace(
        level: LogLevel?,
        tag: String,
        tags: List<LogTagValue>? = null,
        params: Map<String, Any?>? = null,
        throwable: Throwable? = null
    ) {
        val priority = when (level) {
            LogLevel.ERROR -> Log.ERROR
            LogLevel.INFO -> Log.INFO
            LogLevel.TEST, null -> Log.DEBUG
        }
        val text = buildString {
            append(tag)
            tags?.let { append(" ").append(it.map(LogTagResolver)) }
            params?.let { append(" ").append(it) }
            throwable?.let { append("\n").append(Log.getStackTraceString(it)) }
        }
        Log.println(priority, LogcatTag, text)

        if (level == LogLevel.TEST) return
        val payload = LogPayload(level, tag, tags, params, throwable)
        synchronized(this) {
            tempLogs?.let {
                if (it.size < MaxTempLogCount) it.add(payload)
                return
            }
        }
        if (target) save(payload)
    }

    /**
     * Called when Constants are fetched; later calls do nothing.
     */
    fun initialize(context: Context) {
        val repository = synchronized(this) {
            if (repository != null) return
            LogRepository(context).also { repository = it }
        }
        externalId?.let { repository.setExternalId(it) }
        scope.launch { PolicyUpdateLoop().run(this) }
    }

    fun isInitialized(): Boolean = repository != null

    /**
     * Asks the crash-log target endpoint whether this client's traces are kept, then saves the
     * traces that waited for the first answer.
     */
    suspend fun updatePolicy() {
        val repository = repository ?: return
        try {
            target = repository.updateLogPolicy()
        } finally {
            val waiting = synchronized(this) { tempLogs.also { tempLogs = null } }
            if (target) waiting?.forEach { save(it) }
        }
    }

    fun flush() {
        inOrder { it.sendLog() }
    }

    fun setExternalId(id: String) {
        externalId = id
        repository?.setExternalId(id)
    }

    private fun save(payload: LogPayload) {
        inOrder { if (it.saveLog(payload)) it.sendLog() }
    }

    private fun inOrder(block: suspend (LogRepository) -> Unit) {
        val repository = repository ?: return
        scope.launch { mutex.withLock { block(repository) } }
    }
}
