package com.fenvozo.auth.ui.email

import com.fenvozo.base.result.Result

/**
 * Deferred call giving the listener the result with the session map as userInfo, possibly null.
 */
class EmailVerifyAnotherSessionDispatch(
    private val listener: (Result) -> Unit,
    private val result: Result,
    private val sessionMap: Map<String, String>?
) : Function0<Unit> {
    override fun invoke() {
        listener.invoke(result.copy(userInfo = sessionMap))
    }
}
