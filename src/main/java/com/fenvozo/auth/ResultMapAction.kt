/*
 * Binds an action to a fixed result and extras map so it can run later with no arguments.
 */
package com.fenvozo.auth

import com.fenvozo.base.result.Result

class ResultMapAction(
    private val action: (Result, Map<String, String>) -> Unit,
    private val result: Result,
    private val extras: Map<String, String>
) : () -> Unit {
    override fun invoke() =
        action(result, extras)
}
