/*
 * Adds the agreed terms of service to a request body and then registers the GUID with that body.
 * When invoked, it puts a "terms_agree" array into the body and calls MegaGateway.registerGUID,
 * wrapping accessTokenListener in RegisterAccessTokenParser.
 */
package com.fenvozo.auth

import android.content.Context
import com.fenvozo.auth.termsofservice.TermsOfServiceData
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.result.Result
import org.json.JSONArray
import org.json.JSONObject

class TermsRegistrationAction(
    private val provider: Provider,
    private val termsList: List<TermsOfServiceData>,
    private val context: Context,
    private val serverUrl: String,
    private val language: String,
    private val accessTokenListener: (Result, AccessToken?) -> Unit
) : (JSONObject) -> Unit {
    override fun invoke(body: JSONObject) {
        // Provider type 0 sends both the game and the stove terms lists, in that order, while
        // every other type sends only the game list.
        if (provider.providerType == 0) {
            val arrayJson = JSONArray()
            arrayJson.put(Auth.makeGameTermsOfServiceList(termsList))
            arrayJson.put(Auth.makeStoveTermsOfServiceList(termsList))
            body.putIgnoreException("terms_agree", arrayJson)
        } else {
            val arrayJson = JSONArray()
            arrayJson.put(Auth.makeGameTermsOfServiceList(termsList))
            body.putIgnoreException("terms_agree", arrayJson)
        }
        MegaGateway.registerGUID(
            context,
            serverUrl,
            body,
            language,
            RegisterAccessTokenParser(accessTokenListener)
        )
    }
}
