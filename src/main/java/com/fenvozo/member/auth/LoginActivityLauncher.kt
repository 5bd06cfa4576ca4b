/*
 * On a successful result, opens AuthActivity from the given activity with the temporary code as
 * the "tempcode" extra. On failure, it forwards the result with an empty auth info map, and no
 * activity starts.
 */
package com.fenvozo.member.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.fenvozo.base.result.Result

class LoginActivityLauncher(
    val context: Context,
    val activity: Activity,
    val callback: (result: Result, authInfo: Map<String, String>) -> Unit): (result: Result, tempCode: String?) -> Unit {
    override fun invoke(result: Result, tempCode: String?) {
        if (result.isSuccessful) {
            val intent = Intent(context, AuthActivity::class.java)
            intent.putExtra("tempcode", tempCode)
            activity.startActivity(intent)
        } else {
            callback.invoke(result, mapOf())
        }
    }
}
