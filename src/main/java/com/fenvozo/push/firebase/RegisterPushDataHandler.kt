/*
 * Handles the gateway reply to a registration: on success, it builds the registered push data from
 * the member number and request data and saves it, then always forwards the result to the caller.
 */
package com.fenvozo.push.firebase

import android.content.Context
import com.fenvozo.base.result.Result
import org.json.JSONObject

internal class RegisterPushDataHandler(
    private val firebase: Firebase,
    private val context: Context,
    private val memberNo: Long,
    private val data: JSONObject,
    private val callback: (result: Result) -> Unit
) : (Result) -> Unit {

    override fun invoke(result: Result) {
        if (result.isSuccessful) {
            val registeredPushData = firebase.makeRegisteredPushData(memberNo, data)
            firebase.saveRegisteredPushData(context, registeredPushData)
        }

        callback(result)
    }
}
