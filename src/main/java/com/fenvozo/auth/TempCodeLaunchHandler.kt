/*
 * On success, starts AuthActivity from the given activity with the temp code in the "tempcode"
 * extra. On failure, reports the result to the failure callback with an empty map.
 */
package com.fenvozo.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.fenvozo.base.result.Result

class TempCodeLaunchHandler(
    private val context: Context,
    private val activity: Activity,
    private val failureCallback: StoveAppProvider.AuthResultCallback
) : (Result, String?) -> Unit {

    override fun invoke(result: Result, tempCode: String?) {
        if (result.isSuccessful) {
            val intent = Intent(context, AuthActivity::class.java).apply {
                // If tempCode is null, the extra is stored as null.
                putExtra("tempcode", tempCode)
            }
            activity.startActivity(intent)
        } else {
            failureCallback(result, emptyMap())
        }
    }
}
