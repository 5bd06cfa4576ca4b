/*
 * A (Result) -> Unit that ignores its argument, so passing it discards the outcome.
 */
package com.fenvozo.auth.ui.email

import com.fenvozo.base.result.Result

internal object IgnoreResultCallback : (Result) -> Unit {
    override fun invoke(result: Result) {
    }
}
