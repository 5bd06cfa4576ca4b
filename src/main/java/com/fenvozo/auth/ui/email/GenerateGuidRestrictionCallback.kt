/*
 * Forwards the stored result to the listener: non-null params replace its userInfo, null sends it
 * unchanged, and the second argument is always an empty map.
 */
package com.fenvozo.auth.ui.email

import com.fenvozo.base.result.Result

class GenerateGuidRestrictionCallback(
    private val listener: (Result, Map<String, String>) -> Unit,
    private val result: Result
) : Function1<Map<String, String>?, Unit> {
    override fun invoke(resultParams: Map<String, String>?) {
        if (resultParams != null) {
            listener.invoke(result.copy(userInfo = resultParams), emptyMap())
        } else {
            listener.invoke(result, emptyMap())
        }
    }
}
