/*
 * Stores a result, its map and a callback; invoking it passes both to the callback as given.
 */
package com.fenvozo.auth.ui.email

import com.fenvozo.base.result.Result

internal class ResultMapTask(
    private val result: Result,
    private val userInfo: Map<String, String>,
    private val callback: (Result, Map<String, String>) -> Unit
) : () -> Unit {
    override fun invoke() {
        callback(result, userInfo)
    }
}
