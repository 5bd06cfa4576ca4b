package com.fenvozo.auth

import com.fenvozo.base.result.Result

/**
 * Holds a result so the action can run later with no arguments.
 */
class ResultAction(
    private val action: (Result) -> Unit,
    private val result: Result
) : () -> Unit {
    override fun invoke() =
        action(result)
}
