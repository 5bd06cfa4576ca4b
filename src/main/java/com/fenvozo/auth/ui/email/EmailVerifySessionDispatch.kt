package com.fenvozo.auth.ui.email

import com.fenvozo.base.result.Result

/**
 * No-argument form for the UI thread. Its userInfo becomes the session map, which may be null.
 */
class EmailVerifySessionDispatch(
    private val listener: (Result) -> Unit,
    private val result: Result,
    private val sessionMap: Map<String, String>?
) : Function0<Unit> {
    override fun invoke() {
        listener.invoke(result.copy(userInfo = sessionMap))
    }
}
