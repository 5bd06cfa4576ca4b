package com.fenvozo.base

import okhttp3.Call

internal object CallEventNotifier {
    /**
     * Passes the event with the wall-clock time in milliseconds.
     */
    fun invokeWithTimestamp(callback: (Call, String, Long) -> Unit, call: Call, eventName: String) {
        callback(call, eventName, System.currentTimeMillis())
    }
}
