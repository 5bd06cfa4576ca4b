/*
 * Turns the IapResult of a consume call into a Result for the callback. Success maps to
 * Result.successResult, and any failure maps to a market error with code 40002.
 */
package com.fenvozo.iap.onestore

import com.lanrania.sdk.iap.IapResult
import com.fenvozo.base.result.Result

internal class ConsumeResultHandler(
    private val store: OneStore,
    private val callback: (Result) -> Unit
) : (IapResult) -> Unit {
    override operator fun invoke(consumeResult: IapResult) {
        if (consumeResult.isSuccess) {
            this.callback(Result.successResult)
            return
        }
        this.callback(this.store.createMarketError(40002, "MarketError", consumeResult))
    }
}
