/*
 * Result handler that ignores its argument, for callers that need no outcome.
 */
package com.fenvozo.push.firebase

import com.fenvozo.base.result.Result

val NoOpResultHandler: (Result) -> Unit = {}
