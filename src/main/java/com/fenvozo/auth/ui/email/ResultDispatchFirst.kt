package com.fenvozo.auth.ui.email

import com.fenvozo.base.result.Result

class ResultDispatchFirst(
    private val result: Result,
    private val emptyParams: Map<String, String>,
    private val listener: (Result, Map<String, String>) -> Unit
) : Function0<Unit> {
    /**
     * Forwards the captured result and params exactly as given, with no branching.
     */
    override fun invoke() {
        listener.invoke(result, emptyParams)
    }
}
