package com.fenvozo.auth.ui.email

import com.fenvozo.base.result.Result

/**
 * Non-null params replace the result's userInfo, null forwards it as is. The second argument is
 * always empty.
 */
class LoginRestrictionCallback(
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
