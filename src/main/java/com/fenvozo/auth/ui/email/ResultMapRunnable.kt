/*
 * Binds a result and its string map to a callback; invoking it later delivers both unchanged.
 */
package com.fenvozo.auth.ui.email

import com.fenvozo.base.result.Result

internal class ResultMapRunnable(
    private val result: Result,
    private val userInfo: Map<String, String>,
    private val callback: (Result, Map<String, String>) -> Unit
) : () -> Unit {
    override fun invoke() {
        callback(result, userInfo)
    }
}
