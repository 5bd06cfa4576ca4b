/*
 * Decides whether today's push registration is already done. It compares the registration string
 * returned by the server with the expected value for today. If the server query fails, it compares
 * the locally saved value instead.
 */
package com.fenvozo.push.firebase

import android.content.Context
import android.content.SharedPreferences
import com.fenvozo.base.result.Result
import com.fenvozo.base.sharedPrefrences.put

class DailyRegistrationCheckCallback(
    private val onResult: (Boolean) -> Unit,
    private val savedPushData: String,
    private val expectedPushData: String,
    private val preferences: SharedPreferences,
    private val context: Context,
    private val firebase: Firebase
) : (Result, String) -> Unit {

    override fun invoke(result: Result, registeredDataFromServer: String) {
        when {
            result.isSuccessful -> {
                // A match saves getToday() under lastUpdateDay so later checks can rely on the
                // local value. A mismatch saves nothing and reports false.
                val success = registeredDataFromServer == expectedPushData
                if (success) {
                    preferences.put(context, "lastUpdateDay", firebase.getToday())
                }
                onResult.invoke(success)
            }
            else -> {
                // 조회가 실패했을 경우 저장된 값 (savedPushData) 과 같으면 등록된 것으로 간주
                onResult.invoke(savedPushData == expectedPushData)
            }
        }
    }
}
