package com.fenvozo.auth.twitter

import android.text.TextUtils
import com.fenvozo.base.network.HttpMethod
import com.fenvozo.base.network.Network
import com.fenvozo.base.network.Request
import com.fenvozo.base.result.Result
import java.util.TreeMap

/**
 * Twitter Network.
 */
object TwitterNetwork {
    /**
     * Requests Token
     *
     * @param url Base Request URL
     * @param authorization OAuth 1.0 OAuth Header Value
     * @param listener Result and the received OAuth token
     */
    fun requestToken(url : String, authorization : String, listener: (result: Result, oAuthToken: String?) -> Unit) {
        Network.performRequest(Request(url, HttpMethod.POST, headers = mapOf("Authorization" to authorization))) { result, response ->
            if (result.isSuccessful) {
                val map = parse(response!!.body.toString(Charsets.UTF_8))
                listener.invoke(result, map["oauth_token"])
            } else {
                listener.invoke(result, null)
            }
        }
    }

    /**
     * Requests Access Token.
     *
     * @param url Base Request URL
     * @param authorization OAuth 1.0 OAuth Header Value
     * @param oauthVerifier Oauth Verifier
     * @param listener Result and the parsed response parameters
     */
    fun accessToken(url : String, authorization : String, oauthVerifier : String, listener: (result: Result, data: Map<String, String>) -> Unit) {
        val requestData = "oauth_verifier=$oauthVerifier".toByteArray()
        Network.performRequest(Request(url, HttpMethod.POST, requestData, headers = mapOf("Authorization" to authorization))) { result, response ->
            if (result.isSuccessful) {
                val map = parse(response!!.body.toString(Charsets.UTF_8))
                listener.invoke(result, map)
            } else {
                listener.invoke(result, emptyMap())
            }
        }
    }

    private fun parse(urlEncodedString: String): Map<String, String> {
        val map = TreeMap<String, String>() // Keys are kept sorted.
        for (pair in urlEncodedString.split("&")) {
            val keyValue = pair.split("=")
            if (keyValue.size == 2) {
                map[keyValue[0]] = keyValue[1]
            } else if (!TextUtils.isEmpty(keyValue[0])) {
                map[keyValue[0]] = ""
            }
        }
        return map
    }
}
