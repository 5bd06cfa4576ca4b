/*
 * Binds a listener and its Result into a no-argument task for posting.
 */
package com.fenvozo.member.auth.operation

import com.fenvozo.base.result.Result

class UiResultRunnable(
    private val listener: (Result) -> Unit,
    private val result: Result
) : () -> Unit {
    override fun invoke() = listener(result)
}
