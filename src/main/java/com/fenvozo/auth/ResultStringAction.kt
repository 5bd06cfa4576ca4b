/*
 * Passes each result and temp code unchanged to the wrapped TempCodeLaunchHandler.
 */
package com.fenvozo.auth

import com.fenvozo.base.result.Result

class ResultStringAction(
    private val callback: TempCodeLaunchHandler
) : (Result, String?) -> Unit {
    override fun invoke(result: Result, tempCode: String?) =
        callback(result, tempCode)
}
