/*
 * After a successful withdrawal, clears the login histories and then the stored access token
 * before reporting; failures are reported with nothing cleared.
 */
package com.fenvozo.auth

import android.content.Context
import com.fenvozo.base.result.Result

class WithdrawalResultHandler(
    val context: Context,
    val callback: ((Result) -> Unit)
) : (Result) -> Unit {
    override fun invoke(result: Result) {
        if (result.isSuccessful) {
            Auth.deleteLoginHistoriesForWithdrawal(context)
            Auth.deleteAccessToken(context)
        }
        callback.invoke(result)
    }
}
