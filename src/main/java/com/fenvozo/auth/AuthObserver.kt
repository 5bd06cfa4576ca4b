package com.fenvozo.auth

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells the observers (push registration, for one) that the session was set or deleted; they read
 * Auth.accessToken to know which.
 */
object AuthObserver {
    private val observers = CopyOnWriteArrayList<() -> Unit>()

    fun observe(observer: () -> Unit) {
        observers.add(observer)
    }

    fun callback() {
        observers.forEach { it() }
    }
}
