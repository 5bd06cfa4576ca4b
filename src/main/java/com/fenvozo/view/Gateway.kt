/*
 * Requests popup and coupon data from a server through the shared Network layer and turns each
 * JSON reply into a Result for a caller-supplied listener. couponBox posts a JSON body and reports
 * only success or failure. The three popup fetchers send GET requests that differ only in their
 * query parameters. They then share one parsing path that builds a ViewRequest per entry, and
 * parseViewConfigurationFromServer maps each entry's control.ui object to a ViewConfiguration.
 * Every reply is read as an envelope with a numeric code, where 0 means success and a message is
 * read otherwise; any malformed or missing field is reported as a server error with code -1.
 */
package com.fenvozo.view

import android.content.Context

import com.fenvozo.base.network.HttpMethod
import com.fenvozo.base.network.Network
import com.fenvozo.base.network.Request
import com.fenvozo.base.result.Result

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no state, and each call builds its own Request, so calls do not depend on one another.
 */
internal object Gateway {
    /**
     * Serialises requestBody to JSON text and posts its bytes to the coupon use endpoint with the
     * caller's headers, reporting the outcome to listener as a Result with no payload.
     */
    fun couponBox(
        serverUrl: String,
        headers: Map<String, String>,
        requestBody: JSONObject,
        listener: (Result) -> Unit,
    ) {
        val url = "$serverUrl/coupon/v4.0/game/coupon/use"
        val request =
            Request(url, HttpMethod.POST, requestBody.toString().toByteArray(), "application/json", headers)
                .setModule("View")
                .setVersion("2.8.1")
        // When result is not successful, parsing is skipped and that Result is forwarded
        // unchanged; only a successful response is read as JSON.
        Network.performRequest(request) { result, response ->
            if (result.isSuccessful) {
                try {
                    // The body is decoded as UTF-8 and must be a JSON object; a non-object body or
                    // a missing code key throws JSONException and ends in the catch below.
                    val json = JSONObject(response!!.body.toString(Charsets.UTF_8))

                    val code = json.getInt("code")
                    // Any code other than 0 is passed through with the server's message, e.g.
                    // {"code": 5, "message": "x"} yields makeServerErrorResult(5, "x"); a non-zero
                    // code without a message key falls to the catch instead.
                    if (code == 0) {
                        listener(Result.successResult)
                    } else {
                        val message = json.getString("message")
                        listener(Result.makeServerErrorResult(code, message))
                    }
                } catch (e: JSONException) {
                    // -1 marks a reply that could not be parsed, keeping it apart from codes sent
                    // by the server; the exception text becomes the message.
                    listener(Result.makeServerErrorResult(-1, e.toString()))
                }
            } else {
                listener(result)
            }
        }
    }

    /**
     * Fetches popups for the EVENT_NEWS trigger: on success the listener gets one ViewRequest per
     * element of value, in server order, and on every failure path an empty list.
     */
    fun fetchEventNewsPopup(
        context: Context,
        serverUrl: String,
        headers: Map<String, String>,
        listener: (Result, List<ViewRequest>) -> Unit,
    ) {
        val query = "mashup_trigger_type=EVENT_NEWS&device_type=MSDK"
        val url = "$serverUrl/popup-gw/v2.0/mashup-popups?$query"
        val request =
            Request(url, HttpMethod.GET, null, null, headers)
                .setModule("View")
                .setVersion("2.8.1")
        Network.performRequest(request) { result, response ->
            if (result.isSuccessful) {
                try {
                    val json = JSONObject(response!!.body.toString(Charsets.UTF_8))
                    val code = json.getInt("code")
                    if (code == 0) {
                        val viewSettings = mutableListOf<ViewRequest>()
                        // One malformed element throws and drops the whole batch, so the catch
                        // reports -1 with an empty list rather than the entries parsed so far.
                        val values = json.getJSONArray("value")
                        for (i in 0 until values.length()) {
                            val value = values.getJSONObject(i)
                            // Each element needs a url, an integer id and a control.ui object; the
                            // id is stored as urlHash.
                            val url = value.getString("url")
                            val id = value.getInt("id")
                            val control = value.getJSONObject("control")
                            val ui = control.getJSONObject("ui")
                            val configuration = parseViewConfigurationFromServer(ui)
                            // Headers for each entry come from View.makeHeaders, not from the
                            // headers used for this fetch.
                            viewSettings.add(
                                ViewRequest(
                                    url = url,
                                    urlHash = id,
                                    headers = View.makeHeaders(context),
                                    configuration = configuration,
                                ),
                            )
                        }
                        listener(Result.successResult, viewSettings)
                    } else {
                        val message = json.getString("message")
                        listener(Result.makeServerErrorResult(code, message), listOf())
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()), listOf())
                }
            } else {
                listener(result, listOf())
            }
        }
    }

    /**
     * Same flow as fetchEventNewsPopup with the OPENING trigger; parsing and error handling are
     * identical.
     */
    fun fetchOpeningPopup(
        context: Context,
        serverUrl: String,
        headers: Map<String, String>,
        listener: (Result, List<ViewRequest>) -> Unit,
    ) {
        val query = "mashup_trigger_type=OPENING&device_type=MSDK"
        val url = "$serverUrl/popup-gw/v2.0/mashup-popups?$query"
        val request =
            Request(url, HttpMethod.GET, null, null, headers)
                .setModule("View")
                .setVersion("2.8.1")
        Network.performRequest(request) { result, response ->
            if (result.isSuccessful) {
                try {
                    val json = JSONObject(response!!.body.toString(Charsets.UTF_8))
                    val code = json.getInt("code")
                    if (code == 0) {
                        val viewSettings = mutableListOf<ViewRequest>()
                        val values = json.getJSONArray("value")
                        for (i in 0 until values.length()) {
                            val value = values.getJSONObject(i)
                            val url = value.getString("url")
                            val id = value.getInt("id")
                            val control = value.getJSONObject("control")
                            val ui = control.getJSONObject("ui")
                            val configuration = parseViewConfigurationFromServer(ui)
                            viewSettings.add(
                                ViewRequest(
                                    url = url,
                                    urlHash = id,
                                    headers = View.makeHeaders(context),
                                    configuration = configuration,
                                ),
                            )
                        }
                        listener(Result.successResult, viewSettings)
                    } else {
                        val message = json.getString("message")
                        listener(Result.makeServerErrorResult(code, message), listOf())
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()), listOf())
                }
            } else {
                listener(result, listOf())
            }
        }
    }

    /**
     * MANUAL trigger variant, where location is sent as resource_key, e.g. location 3 adds
     * resource_key=3 to the query; as an Int it needs no URL encoding.
     */
    fun fetchManualPopup(
        context: Context,
        serverUrl: String,
        headers: Map<String, String>,
        location: Int,
        listener: (Result, List<ViewRequest>) -> Unit,
    ) {
        val query = "mashup_trigger_type=MANUAL&device_type=MSDK&resource_key=$location"
        val url = "$serverUrl/popup-gw/v2.0/mashup-popups?$query"
        val request =
            Request(url, HttpMethod.GET, null, null, headers)
                .setModule("View")
                .setVersion("2.8.1")
        Network.performRequest(request) { result, response ->
            if (result.isSuccessful) {
                try {
                    val json = JSONObject(response!!.body.toString(Charsets.UTF_8))
                    val code = json.getInt("code")
                    if (code == 0) {
                        val viewSettings = mutableListOf<ViewRequest>()
                        val values = json.getJSONArray("value")
                        for (i in 0 until values.length()) {
                            val value = values.getJSONObject(i)
                            val url = value.getString("url")
                            val id = value.getInt("id")
                            val control = value.getJSONObject("control")
                            val ui = control.getJSONObject("ui")
                            val configuration = parseViewConfigurationFromServer(ui)
                            viewSettings.add(
                                ViewRequest(
                                    url = url,
                                    urlHash = id,
                                    headers = View.makeHeaders(context),
                                    configuration = configuration,
                                ),
                            )
                        }
                        listener(Result.successResult, viewSettings)
                    } else {
                        val message = json.getString("message")
                        listener(Result.makeServerErrorResult(code, message), listOf())
                    }
                } catch (e: JSONException) {
                    listener(Result.makeServerErrorResult(-1, e.toString()), listOf())
                }
            } else {
                listener(result, listOf())
            }
        }
    }

    /**
     * Flags come from the nested visible object, while disallowed_day and close_button_image are
     * read from the ui object itself. A flag set to true makes its related fields mandatory, and
     * any missing one throws JSONException up to the calling fetcher's catch.
     */
    private fun parseViewConfigurationFromServer(jsonObject: JSONObject): ViewConfiguration {
        val visible = jsonObject.getJSONObject("visible")
        // A Navigation is only built when navigation_bar is true, and then all four button flags
        // must be present; otherwise navigation is null and disabled.
        val (isNavigationEnabled, navigation) =
            if (visible.getBoolean("navigation_bar")) {
                val enableBackButton = visible.getBoolean("back_button")
                val enableForwardButton = visible.getBoolean("forward_button")
                val enableHomeButton = visible.getBoolean("home_button")
                val enableRefreshButton = visible.getBoolean("refresh_button")
                val navigation =
                    Navigation(
                        enableBackButton = enableBackButton,
                        enableForwardButton = enableForwardButton,
                        enableRefreshButton = enableRefreshButton,
                        enableHomeButton = enableHomeButton,
                    )
                true to navigation
            } else {
                false to null
            }
        val (bottomCloseButtonType, disallowedDays) =
            if (visible.getBoolean("disallowed_button")) {
                val days = jsonObject.getInt("disallowed_day")
                // A positive day count shows the text bottom button with that count, e.g. 7 gives
                // Text to 7, while 0 or a negative value gives DoNotShowNeverText with -1. When
                // disallowed_button is false, disallowed_day is not read and disallowedDays is
                // null.
                if (days > 0) {
                    BottomCloseButtonType.Text to days
                } else {
                    BottomCloseButtonType.DoNotShowNeverText to -1
                }
            } else {
                BottomCloseButtonType.None to null
            }
        val (isEnabledTopCloseButton, closeButtonType, closeButtonImage) =
            if (visible.getBoolean("close_button")) {
                val closeButtonImage = jsonObject.getJSONObject("close_button_image")
                val typeInt = closeButtonImage.getInt("type")
                // A type number that from does not recognise falls back to Template1 rather than
                // failing.
                var topCloseButtonType = TopCloseButtonType.from(typeInt) ?: TopCloseButtonType.Template1
                val image =
                    if (topCloseButtonType == TopCloseButtonType.Custom) {
                        val normalImgUrl = closeButtonImage.getJSONObject("normal").getString("file_url")
                        val pressedImgUrl = closeButtonImage.getJSONObject("pressed").getString("file_url")
                        CloseButtonImage(
                            normalImgUrl = normalImgUrl,
                            pressedImgUrl = pressedImgUrl,
                        )
                    } else {
                        null
                    }
                Triple(true, topCloseButtonType, image)
            } else {
                // With the top close button hidden, close_button_image is not read and the type
                // defaults to Template1.
                Triple(false, TopCloseButtonType.Template1, null)
            }
        // displayType is fixed to Partial for every popup parsed from the server.
        return ViewConfiguration(
            displayType = DisplayType.Partial,
            bottomCloseButtonType = bottomCloseButtonType,
            isEnabledNavigation = isNavigationEnabled,
            isEnabledTopCloseButton = isEnabledTopCloseButton,
            navigation = navigation,
            closeButtonType = closeButtonType,
            closeButtonImage = closeButtonImage,
            disallowedDays = disallowedDays,
        )
    }
}
