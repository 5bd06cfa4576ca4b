/*
 * Passes the cached Line configuration error result and an empty map to the given listener.
 */
package com.fenvozo.auth.line

import com.fenvozo.base.result.Result

internal class LineConfigErrorNotifier(private val listener: (Result, Map<String, String>) -> Unit) : () -> Unit {
    override fun invoke() {
        listener(LineProvider.lineConfigErrorResult, mapOf())
    }
}
