/*
 * Forwards the result and temporary code unchanged to the wrapped LoginActivityLauncher.
 */
package com.fenvozo.member.auth

import com.fenvozo.base.result.Result

class StringResultCallback(val callback: LoginActivityLauncher): (result: Result, tempCode: String?) -> Unit {
    override fun invoke(result: Result, tempCode: String?) {
        callback.invoke(result, tempCode)
    }
}
