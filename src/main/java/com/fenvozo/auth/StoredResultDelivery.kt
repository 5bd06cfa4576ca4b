package com.fenvozo.auth

import com.fenvozo.base.result.Result

/**
 * Holds a result so a later call with no arguments delivers it.
 */
class StoredResultDelivery(
    val callback: (Result) -> Unit,
    val result: Result
) : () -> Unit {
    override fun invoke() {
        callback(result)
    }
}
