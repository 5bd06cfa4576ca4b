/*
 * Turns the response to a token refresh request, which MegaGateway.authRefresh sends through
 * Network.performRequest, into the (Result, JSONObject?) pair that its handler expects. A
 * successful body is reshaped by MegaGateway.convert, and a failure body is turned into a Result
 * by MegaGateway.makeFailResult. For the sanction code, this class does not call the handler. It
 * wraps the handler in a RefreshResultRelay and passes it to MegaGateway.fetchSanction.
 */
package com.fenvozo.member.auth

import android.content.Context
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.network.Response
import com.fenvozo.base.result.Result
import com.fenvozo.member.auth.operation.Operation
import org.json.JSONException
import org.json.JSONObject

class AuthRefreshCallback(
  private val context: Context,
  private val language: String,
  private val handler: (Result, JSONObject?) -> Unit
) : (Result, Response?) -> Unit {

  /**
   * Transport failures pass through as-is. Code 0 yields converted tokens. Code 43104 first
   * fetches sanction details, and the handler is called from RefreshResultRelay.
   */
  override fun invoke(aResult: Result, aResponse: Response?) {
    if (aResult.isSuccessful) {
      try {
        // A transport success is taken to carry a Response. The body is decoded as UTF-8 and must
        // hold an integer "code", or a JSONException sends control to the catch below.
        val json = JSONObject(aResponse!!.body.toString(Charsets.UTF_8))
        val returnCode = json.getInt("code")
        if (returnCode == 0) {
          val value = json.getJSONObject("value")
          handler.invoke(Result.successResult, MegaGateway.convert(value))
        } else {
          val errorResult = MegaGateway.makeFailResult(json)
          // makeFailResult has already stored the RESTRICT object as a string in
          // errorResult.userInfo, and fetchSanction reads it back from there.
          if (errorResult.errorCode == Operation.SanctionCode_AuthSign) {
            val gatewayUrl = Constants.get("gateway_url", "https://api.platform.example")
            MegaGateway.fetchSanction(context = context,
              gatewayUrl = gatewayUrl,
              language = language,
              lastResult = errorResult,
              callback = RefreshResultRelay(handler, errorResult))
          } else {
            handler.invoke(errorResult, null)
          }
        }
      } catch (e: JSONException) {
        // A malformed body and a required key missing in convert or makeFailResult both end here.
        // Each is reported as a server error with code -1, the exception text and no data object.
        handler.invoke(Result
          .makeServerErrorResult(-1,
            e.toString()), null)
      }
    } else {
      handler.invoke(aResult, null)
    }
  }
}
