/*
 * Binds a result to a plain function callback for later delivery with no arguments.
 */
package com.fenvozo.member.auth

import com.fenvozo.base.result.Result

internal class ResultNotifier(private val callback: (Result) -> Unit, private val result: Result) : () -> Unit {
    override fun invoke() {
        callback(result)
    }
}
