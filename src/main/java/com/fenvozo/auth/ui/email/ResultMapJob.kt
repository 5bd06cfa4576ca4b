/*
 * Defers one callback call: invoking it hands over the captured result and string map unchanged.
 */
package com.fenvozo.auth.ui.email

import com.fenvozo.base.result.Result

internal class ResultMapJob(
    private val result: Result,
    private val userInfo: Map<String, String>,
    private val callback: (Result, Map<String, String>) -> Unit
) : () -> Unit {
    override fun invoke() {
        callback(result, userInfo)
    }
}
