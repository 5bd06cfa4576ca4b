/*
 * Adapts a result-only callback to a three-argument callback, passing the stored login environment
 * and null as the third value.
 */
package com.fenvozo.auth

import com.fenvozo.base.result.Result

class ChannelLinkResultCallback(
    private val loginEnvironment: String?,
    private val callback: (Result, String?, String?) -> Unit
) : (Result) -> Unit {
    override fun invoke(result: Result) {
        callback(result, loginEnvironment, null)
    }
}
