/*
 * On success it deletes stored login histories and then the access token, while a failure leaves
 * local data alone. In both cases the callback gets the result afterwards.
 */
package com.fenvozo.member.auth

import android.content.Context
import com.fenvozo.base.result.Result

internal class WithdrawalResultHandler(private val context: Context, private val callback: (Result) -> Unit) : (Result) -> Unit {
    override fun invoke(result: Result) {
        if (result.isSuccessful) {
            Auth.deleteLoginHistoriesForWithdrawal(context)
            Auth.deleteAccessToken(context)
        }

        callback(result)
    }
}
