/*
 * Wraps the push-related HTTP endpoints: day and night push agreement, recipient registration and
 * removal, and notification-read reports. Every call builds a Request tagged with the PushFirebase
 * module and passes it to Network.performRequest. The listener is then called from the network
 * callback. A successful response is parsed as a JSON envelope with an integer code and a message.
 * Code 0 means success, any other code becomes a server error result, and a parse failure becomes
 * a server error with code -1. fetch and update both use makePushSettings to build a PushSettings
 * from the agreement list, and the object keeps no state between calls.
 */
package com.fenvozo.push.firebase

import com.fenvozo.base.constants.Constants
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.network.HttpMethod
import com.fenvozo.base.network.Network
import com.fenvozo.base.network.Request
import com.fenvozo.base.result.Result
import com.fenvozo.push.PushSettings
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

internal object Gateway {

    /**
     * Reads the current day and night push agreement for this service and nation. The listener
     * gets a PushSettings only when the server code is 0; otherwise it gets null with the error
     * result.
     */
    fun fetch(serverUrl: String, token: String, listener: (stcResult: Result, stcPushSettings: PushSettings?) -> Unit) {
        val gameIdStr = Constants.get("service_id", "")
        val language = Locale.getDefault().language
        // The device country from the default locale is sent as the nation unless it contains
        // three digits in a row. For example, a locale whose country is "419" is replaced by the
        // configured nation value.
        var nation = Locale.getDefault().country
        // numeric region codes (e.g. UN M.49) fall back to the configured nation
        if (Regex("[0-9]{3}").findAll(nation).count() > 0 || language == null) {
            nation = Constants.get("nation", "KR")
        }
        val url = "$serverUrl/stove-terms/v3.0/agree/select?service_id=$gameIdStr&nation=$nation&viewarea_id=STC_REMO"
        val headers = mutableMapOf<String, String>()
        // The authorization header is added only for a non-empty token, so a request with an empty
        // token goes out without it.
        if (token.isNotEmpty()) {
            headers["authorization"] = "bearer $token"
        }
        val req = Request(url, HttpMethod.GET, contentType = "application/json", headers = headers).setModule("PushFirebase").setVersion("2.8.1")
        Network.performRequest(req) { stcResult, stcResponse ->
            if (stcResult.isSuccessful) {
                try {
                    val jObj = JSONObject(String(stcResponse!!.body))
                    // getInt and getString throw JSONException when the key is missing or has the
                    // wrong type. The catch below turns that into a -1 server error.
                    val code = jObj.getInt("code")
                    val message = jObj.getString("message")
                    if (code == 0) {
                        // makePushSettings reads value.select_list, and any JSONException it
                        // throws lands in the same catch.
                        listener(Result.successResult, this.makePushSettings(jObj))
                    } else {
                        listener(Result.makeServerErrorResult(code, message), null)
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()), null)
                }
            } else {
                // A transport-level failure passes the network result to the listener unchanged.
                listener(stcResult, null)
            }
        }
    }

    /**
     * Sends the agreement choices as a PUT to the path fetch reads from. The settings the server
     * returns are reported the same way fetch reports them.
     */
    fun update(serverUrl: String, settings: PushSettings, token: String, listener: (stcResult: Result, stcPushSettings: PushSettings?) -> Unit) {
        val url = "$serverUrl/stove-terms/v3.0/agree/select"

        val jRoot = JSONObject()
        jRoot.putIgnoreException("service_id", Constants.get("service_id", ""))

        val language = Locale.getDefault().language
        var nation = Locale.getDefault().country
        // numeric region codes (e.g. UN M.49) fall back to the configured nation
        if (Regex("[0-9]{3}").findAll(nation).count() > 0 || language == null) {
            nation = Constants.get("nation", "KR")
        }
        // Uses the same nation rule as fetch, but the values travel in the JSON body rather than
        // the query string.
        jRoot.putIgnoreException("nation", nation)
        jRoot.putIgnoreException("viewarea_id", "STC_REMO")

        val jArrPush = JSONArray()

        // Only non-null settings are sent, and a null enabledDay omits the PUSH entry entirely.
        // For example, enabledDay true with enabledNight null yields select_list [{select_type:
        // PUSH, agree_yn: Y}].
        settings.enabledDay?.let {
            val selectType = if (it) "Y" else "N"
            val jPush = JSONObject()
            jPush.putIgnoreException("select_type", "PUSH")
            jPush.putIgnoreException("agree_yn", selectType)
            jArrPush.put(jPush)
        }

        settings.enabledNight?.let {
            val selectType = if (it) "Y" else "N"
            val jPushN = JSONObject()
            jPushN.putIgnoreException("select_type", "NIGHTPUSH")
            jPushN.putIgnoreException("agree_yn", selectType)
            jArrPush.put(jPushN)
        }
        // An empty array is still sent when both settings are null.
        jRoot.putIgnoreException("select_list", jArrPush)

        val headers = mutableMapOf<String, String>()
        if (token.isNotEmpty()) {
            headers["authorization"] = "bearer $token"
        }
        // The body is the JSON text encoded as UTF-8 bytes.
        val req = Request(url, HttpMethod.PUT, jRoot.toString().toByteArray(), "application/json", headers).setModule("PushFirebase").setVersion("2.8.1")
        Network.performRequest(req) { stcResult, stcResponse ->
            if (stcResult.isSuccessful) {
                try {
                    val jObj = JSONObject(String(stcResponse!!.body))
                    val code = jObj.getInt("code")
                    val message = jObj.getString("message")
                    if (code == 0) {
                        listener(Result.successResult, this.makePushSettings(jObj))
                    } else {
                        listener(Result.makeServerErrorResult(code, message), null)
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()), null)
                }
            } else {
                listener(stcResult, null)
            }
        }
    }

    /**
     * Fetches the recipient record for the token. The listener always receives a JSONObject, which
     * is empty on any failure, so callers never get null.
     */
    fun getRecipients(serverUrl: String, token: String, listener: (stcResult: Result, data: JSONObject) -> Unit) {
        val url = "$serverUrl/mobile-push/v1.0/recipients"
        // Unlike the other calls, this one always sets the bearer header, even for an empty token.
        val headers = mapOf("authorization" to "bearer $token")
        val req = Request(url, HttpMethod.GET, headers = headers).setModule("PushFirebase").setVersion("2.8.1")
        Network.performRequest(req) { stcResult, stcResponse ->
            if (stcResult.isSuccessful) {
                try {
                    val jObj = JSONObject(String(stcResponse!!.body))
                    val code = jObj.getInt("code")
                    val message = jObj.getString("message")
                    if (code == 0) {
                        listener(Result.successResult, jObj.getJSONObject("value"))
                    } else {
                        listener(Result.makeServerErrorResult(code, message), JSONObject())
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()), JSONObject())
                }
            } else {
                listener(stcResult, JSONObject())
            }
        }
    }

    /**
     * Sends the caller's requestBody unchanged as the PUT body. Only success or failure reaches
     * the listener.
     */
    fun putRecipients(serverUrl: String, token: String, requestBody: JSONObject, listener: (stcResult: Result) -> Unit) {
        val url = "$serverUrl/mobile-push/v1.0/recipients"
        val headers = mutableMapOf<String, String>()
        if (token.isNotEmpty()) {
            headers["authorization"] = "bearer $token"
        }
        val req = Request(url, HttpMethod.PUT, requestBody.toString().toByteArray(), "application/json", headers).setModule("PushFirebase").setVersion("2.8.1")
        Network.performRequest(req) { stcResult, stcResponse ->
            if (stcResult.isSuccessful) {
                try {
                    val jObj = JSONObject(String(stcResponse!!.body))
                    val code = jObj.getInt("code")
                    val message = jObj.getString("message")
                    if (code == 0) {
                        listener(Result.successResult)
                    } else {
                        listener(Result.makeServerErrorResult(code, message))
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()))
                }
            } else {
                listener(stcResult)
            }
        }
    }

    fun deleteRecipients(serverUrl: String, token: String, listener: (stcResult: Result) -> Unit) {
        // The service id and push token travel in the query string, and no authorization header is
        // attached.
        val url = "$serverUrl/mobile-push/v1.0/recipients?game_id=${Constants.get("service_id", "")}&push_token=$token"
        val req = Request(url, HttpMethod.DELETE, contentType = "application/json").setModule("PushFirebase").setVersion("2.8.1")
        Network.performRequest(req) { stcResult, stcResponse ->
            if (stcResult.isSuccessful) {
                try {
                    val jObj = JSONObject(String(stcResponse!!.body))
                    val code = jObj.getInt("code")
                    val message = jObj.getString("message")
                    if (code == 0) {
                        listener(Result.successResult)
                    } else {
                        listener(Result.makeServerErrorResult(code, message))
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()))
                }
            } else {
                listener(stcResult)
            }
        }
    }

    /**
     * Reports a notification as read with no listener; the outcome is never surfaced to the
     * caller.
     */
    fun notificationsRead(serverUrl: String, pidString: String, token: String?) {
        // pidString must hold exactly five colon-separated fields, in this order: schedule id,
        // market game id, world id, country and language. For example, "a:b:c:d:e" sends
        // schedule_id a through language e, while any other field count sends nothing.
        val pidSpl = pidString.split(":")
        if (pidSpl.size != 5) {
            // malformed pid
            return
        }
        val json = JSONObject()
        try {
            json.put("schedule_id", pidSpl[0])
            json.put("market_game_id", pidSpl[1])
            json.put("world_id", pidSpl[2])
            json.put("country", pidSpl[3])
            json.put("language", pidSpl[4])
            // A null token is sent as an empty string.
            json.put("push_token", token ?: "")

            val postUrl = "$serverUrl/mobile-push/v1.0/notifications/read"
            val req = Request(postUrl, HttpMethod.PUT, json.toString().toByteArray(), "application/json").setModule("PushFirebase").setVersion("2.8.1")
            Network.performRequest(req) { _, _ -> // result is ignored, success or failure
            }
        } catch (e: JSONException) {
            // request body could not be built; skip the request
        }
    }

    /**
     * Builds PushSettings from value.select_list and ignores entries with any other select_type. A
     * later duplicate entry overrides an earlier one, and agree_yn counts as true only when it is
     * exactly "Y".
     */
    private fun makePushSettings(jRoot: JSONObject): PushSettings {
        var enableDay: Boolean? = null
        var enableNight: Boolean? = null

        jRoot.getJSONObject("value").getJSONArray("select_list").let {
            val size = it.length()
            for (i in 0 until size) {
                val selectObj = it.getJSONObject(i)
                val selectType = selectObj.getString("select_type")
                val bCheck = selectObj.getString("agree_yn") == "Y"

                if (selectType == "PUSH") {
                    enableDay = bCheck
                } else if (selectType == "NIGHTPUSH") {
                    enableNight = bCheck
                }
            }
        }

        // A type missing from the list defaults to false. For example, a list holding only
        // NIGHTPUSH with Y gives day false and night true.
        return PushSettings(enableDay ?: false, enableNight ?: false)
    }
}
