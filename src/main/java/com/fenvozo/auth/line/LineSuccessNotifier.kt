/*
 * Reports success to the listener with the provider's current map, read when the notifier runs.
 */
package com.fenvozo.auth.line

import com.fenvozo.base.result.Result

internal class LineSuccessNotifier(private val listener: (Result, Map<String, String>) -> Unit, private val provider: LineProvider) : () -> Unit {
    override fun invoke() {
        listener(Result.successResult, provider.map)
    }
}
