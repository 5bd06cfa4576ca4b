/*
 * Holds a result and optional settings so the settings callback can run later as a no-argument
 * function.
 */
package com.fenvozo.push.firebase

import com.fenvozo.base.result.Result
import com.fenvozo.push.PushSettings

class SettingsResultCallback(
    val callback: (result: Result, pushSettings: PushSettings?) -> Unit,
    val result: Result,
    val settings: PushSettings?
) : () -> Unit {

    override operator fun invoke() {
        callback.invoke(result, settings)
    }
}
