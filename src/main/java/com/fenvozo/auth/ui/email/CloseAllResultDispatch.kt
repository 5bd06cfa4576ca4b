/*
 * Deferred call that passes a result and userInfo map to the listener unchanged, except that
 * EmailUI.closeAllResult arrives as Result.canceledResult.
 */
package com.fenvozo.auth.ui.email

import com.fenvozo.base.result.Result

class CloseAllResultDispatch(
    private val result: Result,
    private val userInfo: Map<String, String>,
    private val listener: (Result, Map<String, String>) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        if (result == EmailUI.closeAllResult) {
            listener.invoke(Result.canceledResult, userInfo)
        } else {
            listener.invoke(result, userInfo)
        }
    }
}
