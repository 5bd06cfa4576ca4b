/*
 * Shared callback that accepts any Result and does nothing with it.
 */
package com.fenvozo.auth.ui.email

import com.fenvozo.base.result.Result

object NoOpResultCallback : Function1<Result, Unit> {
    override fun invoke(result: Result) { }
}
