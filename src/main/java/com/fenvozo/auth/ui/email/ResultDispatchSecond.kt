package com.fenvozo.auth.ui.email

import com.fenvozo.base.result.Result

class ResultDispatchSecond(
    private val result: Result,
    private val emptyParams: Map<String, String>,
    private val listener: (Result, Map<String, String>) -> Unit
) : Function0<Unit> {
    /**
     * Hands the listener the captured result and params unchanged.
     */
    override fun invoke() {
        listener.invoke(result, emptyParams)
    }
}
