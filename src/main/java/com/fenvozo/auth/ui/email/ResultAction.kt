/*
 * Defers one callback call: invoking it passes the stored result.
 */
package com.fenvozo.auth.ui.email

import com.fenvozo.base.result.Result

internal class ResultAction(private val callback: (Result) -> Unit, private val result: Result) : () -> Unit {
    override fun invoke() {
        callback(result)
    }
}
