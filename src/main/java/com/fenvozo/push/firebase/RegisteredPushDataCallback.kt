/*
 * Turns the server's JSON reply into the registered-push-data string through Firebase, using the
 * member number captured at construction. The converted string is then passed on with the original
 * result, and the conversion runs even when the result failed.
 */
package com.fenvozo.push.firebase

import com.fenvozo.base.result.Result
import org.json.JSONObject

class RegisteredPushDataCallback(
    private val callback: (Result, String) -> Unit,
    private val firebase: Firebase,
    private val memberNo: Long
) : (Result, JSONObject) -> Unit {

    override operator fun invoke(result: Result, data: JSONObject) {
        val registeredPushData = firebase.makeRegisteredPushData(memberNo, data)
        callback.invoke(result, registeredPushData)
    }
}
