package com.fenvozo.base.helper

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ThreadHelper {
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Daemon threads, so pending work never keeps the process alive. Network runs its calls on it
     * too.
     */
    internal val executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "fenvozo-default").apply { isDaemon = true }
    }

    /**
     * Always posts, even from the main thread, so the block runs after the current message.
     */
    fun runOnUiThread(block: () -> Unit) {
        mainHandler.post(block)
    }

    fun runOnDefaultThread(block: () -> Unit) {
        executor.execute(block)
    }
}
