/*
 * Holds a set of listeners; callback() copies it under the set's lock, then runs each copy entry
 * on the default thread outside the lock.
 */
package com.fenvozo.base.localization

import com.fenvozo.base.helper.ThreadHelper

object LocalizationObserver {
    private val observers = mutableSetOf<() -> Unit>()

    internal fun callback() {
        synchronized(observers) {
            // Working from the array lets observe() add listeners while earlier ones are still
            // being called.
            observers.toTypedArray()
        }.let {
            ThreadHelper.runOnDefaultThread {
                for (observer in it) {
                    observer()
                }
            }
        }
    }

    fun observe(observer: () -> Unit) {
        synchronized(observers) {
            observers.add(observer)
        }
    }

    fun remove(listener: () -> Unit) {
        synchronized(observers) {
            observers.remove(listener)
        }
    }
}
