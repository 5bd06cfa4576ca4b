/*
 * Wraps a result-taking callback as a class and forwards each result to it unchanged.
 */
package com.fenvozo.view

import com.fenvozo.base.result.Result

class ResultCallback(
    private val callback: (Result) -> Unit
) : (Result) -> Unit {

    override fun invoke(result: Result) {
        callback(result)
    }
}
