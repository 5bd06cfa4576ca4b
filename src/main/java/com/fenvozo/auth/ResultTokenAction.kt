package com.fenvozo.auth

import com.fenvozo.base.result.Result

/**
 * Holds a result and token so the action can run later with no arguments.
 */
class ResultTokenAction(
    private val action: (Result, AccessToken?) -> Unit,
    private val result: Result,
    private val accessToken: AccessToken?
) : () -> Unit {
    override fun invoke() =
        action(result, accessToken)
}
