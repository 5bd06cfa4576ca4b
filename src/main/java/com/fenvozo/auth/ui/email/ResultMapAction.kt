/*
 * Captures a result and its userInfo map; invoking it later calls the callback with both
 * unchanged.
 */
package com.fenvozo.auth.ui.email

import com.fenvozo.base.result.Result

internal class ResultMapAction(
    private val result: Result,
    private val userInfo: Map<String, String>,
    private val callback: (Result, Map<String, String>) -> Unit
) : () -> Unit {
    override fun invoke() {
        callback(result, userInfo)
    }
}
