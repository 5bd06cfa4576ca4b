/*
 * Wraps a settings callback and forwards both arguments unchanged, including null settings.
 */
package com.fenvozo.push.firebase

import com.fenvozo.base.result.Result
import com.fenvozo.push.PushSettings

class ResultSettingsCallbackAdapter(private val callback: (Result, PushSettings?) -> Unit) : (Result, PushSettings?) -> Unit {
    override operator fun invoke(result: Result, data: PushSettings?) {
        callback(result, data)
    }
}
