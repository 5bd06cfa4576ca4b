/*
 * Holds a listener with its result and map, so the call can be posted to the UI thread and run
 * later.
 */
package com.fenvozo.auth.line

import com.fenvozo.base.result.Result

internal class LoginResultNotifier(private val listener: (Result, Map<String, String>) -> Unit,
                                   private val result: Result,
                                   private val map: Map<String, String>
) : () -> Unit {
    override fun invoke() {
        listener(result, map)
    }
}
