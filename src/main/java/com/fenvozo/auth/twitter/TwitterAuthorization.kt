/*
 * Builds an OAuth 1.0 Authorization header signed with HMAC-SHA1. getAuthorizationHeader gathers
 * the oauth_* parameters in a key-sorted map. It builds the signature base string from the method,
 * the URL without its query and those parameters, then signs it with the consumer secret and token
 * secret. It then writes the same parameters plus oauth_signature as a quoted, comma-separated
 * header value. The companion's key constants are also used by the login activities as intent
 * extra and query parameter names.
 */
package com.fenvozo.auth.twitter

import android.net.Uri
import android.util.Base64
import java.io.UnsupportedEncodingException
import java.net.URI
import java.net.URLEncoder
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.TreeMap
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class TwitterAuthorization {
    companion object {

        const val DefaultMethod = "POST"

        const val OauthCallbackKey = "oauth_callback"
        const val OauthConsumerKey = "oauth_consumer_key"
        const val OauthConsumerSecretKey = "oauth_consumer_secret"
        const val OauthNonceKey = "oauth_nonce"
        const val OauthSignatureKey = "oauth_signature"
        const val OauthSignatureMethodKey = "oauth_signature_method"
        const val OauthSignatureMethodValue = "HMAC-SHA1"
        const val OauthTimestampKey = "oauth_timestamp"
        const val OauthTokenKey = "oauth_token"
        const val OauthTokenSecretKey = "oauth_token_secret"
        const val OauthTokenVerifierKey = "oauth_verifier"
        const val OauthUserIdKey = "user_id"
        const val OauthVersionKey = "oauth_version"
        const val OauthVersionValue = "1.0"

        /**
         * Uses form encoding through URLEncoder, so a space becomes '+'; an
         * UnsupportedEncodingException yields an empty string.
         */
        private fun urlEncode(value: String): String {
            return try {
                URLEncoder.encode(value, "UTF8")
            } catch (e: UnsupportedEncodingException) {
                ""
            }
        }

        /**
         * Null values are skipped, so an absent callback or token drops out of the header; each
         * entry ends with a comma that the caller trims.
         */
        private fun appendParam(sb: StringBuilder, key: String, value: String?) {
            if (value != null) {
                sb.append(' ')
                    .append(urlEncode(key))
                    .append("=\"")
                    .append(urlEncode(value))
                    .append("\",")
            }
        }
    }

    /**
     * <p>
     * OAuth Header 를 생성한다.
     * </p>
     *
     * @param url
     *        OAuth Header 를 붙일 URL
     * @param callback
     *        oauth_callback 값 (null 이면 생략)
     * @param clientId
     *        client ID(consumer key)
     * @param clientSecret
     *        client secret
     * @param oauthToken
     *        OAuth Token
     * @param oauthTokenSecret
     *        OAuth Token Secret
     * @param method
     *        HTTP 통신 시, 사용될 메소드
     * @return OAuth Header
     */
    fun getAuthorizationHeader(
        url: String,
        callback: String? = null,
        clientId: String,
        clientSecret: String,
        oauthToken: String? = null,
        oauthTokenSecret: String? = null,
        method: String = DefaultMethod
    ): String {
        val oauthNonce = UUID.randomUUID().toString()
        // Seconds since the epoch, the unit OAuth timestamps use.
        val oauthTimestamp = (System.currentTimeMillis() / 1000).toString()

        val uri = URI.create(url)
        // TreeMap keeps keys in ascending order, which gives the sorted parameter order the base
        // string needs.
        val encodedParams = TreeMap<String, String>()

        callback?.let {
            encodedParams[OauthCallbackKey] = it
        }
        encodedParams[OauthConsumerKey] = clientId
        encodedParams[OauthNonceKey] = oauthNonce
        encodedParams[OauthSignatureMethodKey] = OauthSignatureMethodValue
        encodedParams[OauthTimestampKey] = oauthTimestamp

        if (oauthToken != null) {
            encodedParams[OauthTokenKey] = oauthToken
        }

        encodedParams[OauthVersionKey] = OauthVersionValue

        val queryUrl = "${uri.scheme}://${uri.host}${uri.path}"

        val baseStringPrefix = StringBuilder()
            .append(method)
            .append('&')
            .append(urlEncode(queryUrl))
            .append('&')

        // Stays empty if one of the caught exceptions is thrown while signing.
        var signature = ""
        val sb = StringBuilder()
        sb.append(baseStringPrefix)

        var idx = 0
        val size = encodedParams.size
        // Each key and value is encoded once as a parameter and again as part of the base string,
        // so '=' inside a value becomes %3D and then %253D; the %3D and %26 between them are the
        // once-encoded '=' and '&', with no %26 after the last pair.
        for ((key, value) in encodedParams) {
            sb.append(urlEncode(urlEncode(key)))
                .append("%3D")
                .append(urlEncode(urlEncode(value)))
            idx += 1

            if (idx < size) {
                sb.append("%26")
            }
        }
        try {
            val baseString = sb.toString()

            // The signing key is the encoded consumer secret, then '&', then the token secret;
            // with no token yet, nothing follows the '&'.
            val keyString = StringBuilder()
                .append(Uri.encode(clientSecret))
                .append('&')
                .append(oauthTokenSecret ?: "")
                .toString()

            val key = SecretKeySpec(keyString.toByteArray(), "HMAC-SHA1")

            val mac = Mac.getInstance("HMAC-SHA1")
            mac.init(key)
            // NO_WRAP keeps the Base64 signature on a single line so it fits in a header value.
            signature = String(Base64.encode(mac.doFinal(baseString.toByteArray()), Base64.NO_WRAP))

        } catch (e: InvalidKeyException) {
        } catch (e: NoSuchAlgorithmException) {
        } catch (e: UnsupportedEncodingException) {
        }

        val headerParams = StringBuilder("OAuth")

        appendParam(headerParams, OauthCallbackKey, callback)
        appendParam(headerParams, OauthConsumerKey, clientId)
        appendParam(headerParams, OauthNonceKey, oauthNonce)
        appendParam(headerParams, OauthSignatureKey, signature)
        appendParam(headerParams, OauthSignatureMethodKey, OauthSignatureMethodValue)
        appendParam(headerParams, OauthTimestampKey, oauthTimestamp)
        appendParam(headerParams, OauthTokenKey, oauthToken)
        appendParam(headerParams, OauthVersionKey, OauthVersionValue)

        // Drops the trailing comma left by the last appendParam; consumer key, nonce and the other
        // fixed entries are always appended, so the builder always ends with one.
        return headerParams
            .substring(0, headerParams.length - 1)
    }
}
