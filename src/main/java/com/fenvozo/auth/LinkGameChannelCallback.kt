/*
 * Forwards a link result unchanged to the wrapped LoginResultCallback.
 */
package com.fenvozo.auth

import com.fenvozo.base.result.Result

internal class LinkGameChannelCallback(
    private val callback: LoginResultCallback
) : Function1<Result, Unit> {
    override fun invoke(result: Result) {
        callback(result)
    }
}
