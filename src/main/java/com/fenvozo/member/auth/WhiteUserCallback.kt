/*
 * Reduces the response of MegaGateway.fetchWhiteListUser to one Boolean. The result is true only
 * for a code 0 body whose value holds is_whiteuser true. A transport failure, a non-zero code and
 * a JSON error all give false.
 */
package com.fenvozo.member.auth

import com.fenvozo.base.network.Response
import com.fenvozo.base.result.Result
import org.json.JSONException
import org.json.JSONObject

class WhiteUserCallback(
  private val handler: (Boolean) -> Unit
) : (Result, Response?) -> Unit {

  override fun invoke(aResult: Result, aResponse: Response?) {
    if (aResult.isSuccessful) {
      try {
        val json = JSONObject(aResponse!!.body.toString(Charsets.UTF_8))
        val returnCode = json.getInt("code")
        if (returnCode == 0) {
          val value = json.getJSONObject("value")
          // A missing value object or is_whiteuser key throws JSONException, and the catch reports
          // false.
          handler.invoke(value.getBoolean("is_whiteuser"))
        } else {
          handler.invoke(false)
        }
      } catch (e: JSONException) {
        handler.invoke(false)
      }
    } else {
      handler.invoke(false)
    }
  }
}
