package com.fenvozo.auth.ui.email

import com.fenvozo.base.result.Result

class ResultDispatchFourth(
    private val result: Result,
    private val emptyParams: Map<String, String>,
    private val listener: (Result, Map<String, String>) -> Unit
) : Function0<Unit> {
    /**
     * Calls the listener with exactly the result and params captured.
     */
    override fun invoke() {
        listener.invoke(result, emptyParams)
    }
}
