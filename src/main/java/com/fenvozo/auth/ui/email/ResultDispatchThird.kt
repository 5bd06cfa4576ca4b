package com.fenvozo.auth.ui.email

import com.fenvozo.base.result.Result

class ResultDispatchThird(
    private val result: Result,
    private val emptyParams: Map<String, String>,
    private val listener: (Result, Map<String, String>) -> Unit
) : Function0<Unit> {
    /**
     * Plain forward of the captured result and params to the listener.
     */
    override fun invoke() {
        listener.invoke(result, emptyParams)
    }
}
