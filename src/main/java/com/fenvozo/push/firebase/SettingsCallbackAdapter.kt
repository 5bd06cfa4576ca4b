/*
 * Wraps a settings callback in its own function type and passes the result and settings through
 * unchanged.
 */
package com.fenvozo.push.firebase

import com.fenvozo.base.result.Result
import com.fenvozo.push.PushSettings

internal class SettingsCallbackAdapter(private val callback: (result: Result, settings: PushSettings?) -> Unit) : ((Result, PushSettings?) -> Unit) {

    override fun invoke(result: Result, settings: PushSettings?) {
        callback(result, settings)
    }
}
