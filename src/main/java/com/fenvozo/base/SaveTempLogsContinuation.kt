/*
 * Holds suspension state for Logger.saveTempLogs. When resumed, invokeSuspend stores the result,
 * sets the resumed flag and passes itself back into Logger.saveTempLogs. The suppression lets this
 * file extend ContinuationImpl, which the standard library keeps internal.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.fenvozo.base

import com.fenvozo.base.log.Logger
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SaveTempLogsContinuation(
    private val logger: Logger,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    private var currentLogger: Logger? = null
    private var iterator: Iterator<*>? = null
    private var firstState: Any? = null
    private var secondState: Any? = null
    private var thirdState: Any? = null
    private var suspendResult: Result<Any?>? = null
    private var labelBits: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        suspendResult = result
        // Sign bit marks this continuation as being resumed
        labelBits = labelBits or Int.MIN_VALUE
        return Logger.saveTempLogs(logger, this)
    }
}
