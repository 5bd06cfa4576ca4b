/*
 * A result-and-map callback that ignores its arguments, for callers that need no notification.
 */
package com.fenvozo.view

import com.fenvozo.base.result.Result

internal object NoOpResultCallback : (Result, Map<String, String>) -> Unit {

    override fun invoke(result: Result, map: Map<String, String>) {
        // Intentionally left blank
    }
}
