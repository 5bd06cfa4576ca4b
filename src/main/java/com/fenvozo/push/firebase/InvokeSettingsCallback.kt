/*
 * Holds a callback with a fixed result and settings so it can run later as a no-argument action,
 * passing both unchanged.
 */
package com.fenvozo.push.firebase

import com.fenvozo.base.result.Result
import com.fenvozo.push.PushSettings

internal class InvokeSettingsCallback(
    private val callback: (result: Result, settings: PushSettings?) -> Unit,
    private val result: Result,
    private val settings: PushSettings?
) : (() -> Unit) {

    override fun invoke() {
        callback(result, settings)
    }
}
