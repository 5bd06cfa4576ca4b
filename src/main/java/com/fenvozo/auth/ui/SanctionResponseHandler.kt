package com.fenvozo.auth.ui

import com.fenvozo.base.network.Response
import com.fenvozo.base.result.Result
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the reply of the restriction lookup (GET /mauth/v4/restrict) for the listener: the
 * restriction's message (return_value.message.message) on return_code 0, else the server error,
 * -1 for a body it cannot read, or the network result as it is.
 */
class SanctionResponseHandler(private val listener: (Result, String?) -> Unit) : (Result, Response?) -> Unit {
    override fun invoke(result: Result, response: Response?) {
        if (!result.isSuccessful) return listener(result, null)
        try {
            val json = JSONObject(String(response!!.body))
            val returnCode = json.getInt("return_code")
            if (returnCode == 0) {
                listener(Result.successResult, json.getJSONObject("return_value").getJSONObject("message").getString("message"))
            } else {
                listener(Result.makeServerErrorResult(returnCode, json.getString("return_message")), null)
            }
        } catch (e: JSONException) {
            listener(Result.makeServerErrorResult(-1, e.toString()), null)
        }
    }
}
