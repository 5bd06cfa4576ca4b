/*
 * Connects Unity script calls to the Android sign-in, terms-of-service and account screens, and
 * reports each outcome back to Unity as a JSON message. Every public method follows the same path.
 * It takes UnityPlayer.currentActivity, starts one AuthUI, TermsOfServiceUI or OperationUI flow,
 * and in that flow's callback builds {"identifier": ..., "value": {"result": ..., extras}}, which
 * it sends through UnitySendMessage to StoveSDK.CallMessage. The caller's identifier is echoed
 * back unchanged so a reply can be matched to its request. Providers are named by class name and
 * created by reflection. The only state shared between methods is the constant key and target
 * names.
 */
package com.fenvozo.unity

import com.fenvozo.auth.Provider
import com.fenvozo.auth.termsofservice.TermsOfServiceData
import com.fenvozo.auth.ui.AuthUI
import com.fenvozo.auth.ui.operation.OperationUI
import com.fenvozo.auth.ui.termsofservice.TermsOfServiceUI
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.logTagList
import com.fenvozo.base.result.Result
import com.unity3d.player.UnityPlayer

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object AuthUIWrapper {

    private const val TAG = "AuthUIWrapper"

    /**
     * These names form the reply envelope: the outer object holds identifier and value, and value
     * holds result plus at most one flow-specific extra (accessToken, termsOfServiceDataList or
     * state), so renaming one changes the JSON of every reply that uses it.
     */
    private const val IdentifierKey = "identifier"
    private const val ValueKey = "value"
    private const val ResultKey = "result"
    private const val AccessTokenKey = "accessToken"
    private const val TermsOfServiceDataListKey = "termsOfServiceDataList"
    private const val StateKey = "state"

    /**
     * Every reply goes to this one receiver and method, so the echoed identifier is the only thing
     * that tells concurrent replies apart.
     */
    private const val objectName = "StoveSDK"
    private const val functionName = "CallMessage"

    /**
     * Keeps the input order, and an empty list yields an empty array, so the
     * termsOfServiceDataList key is still filled rather than left out.
     */
    private fun makeTermsOfServiceData(list: List<TermsOfServiceData>): JSONArray {
        val array = JSONArray()
        for (data in list) {
            array.put(data.toJSONObject())
        }
        return array
    }

    /**
     * The named class must be loadable and have an accessible no-argument constructor. A missing
     * class, a failed construction, or a class that is not a Provider (the cast throws) is logged
     * and turned into null instead of propagating.
     */
    private fun getProvider(providerClassName: String): Provider? {
        return try {
            Class.forName(providerClassName).newInstance() as Provider
        } catch (e: Exception) {
            Logger.trace(
                level = LogLevel.ERROR,
                tag = "${TAG}.getProvider",
                throwable = e
            )
            null
        }
    }

    @JvmStatic
    fun getVersion(): String {
        return "2.8.3"
    }

    @JvmStatic
    fun handleResult(resultString: String, identifier: String) {
        val activity = UnityPlayer.currentActivity
        // A null parse means the string could not be read as a Result; the method returns without
        // sending anything, so no reply ever arrives for this identifier.
        val result = Result.from(resultString)
        if (result == null) {
            Logger.trace(
                level = LogLevel.ERROR,
                tag = "${TAG}.handleResult",
                tags = logTagList("result is null")
            )
            return
        }

        // The trailing lambda receives the result of OperationUI's handling, and that result, not
        // the input one, is what is reported back.
        OperationUI.handleResult(
            activity = activity,
            result = result
        ) {
            val value = JSONObject().apply {
                putIgnoreException(ResultKey, it.toJSONObject())
            }

            JSONObject().apply {
                putIgnoreException(IdentifierKey, identifier)
                putIgnoreException(ValueKey, value)

                val message = this.toString()
                UnityPlayer.UnitySendMessage(
                    objectName,
                    functionName,
                    message
                )
            }
        }
    }

    @JvmStatic
    fun login(identifier: String) {
        val activity = UnityPlayer.currentActivity
        AuthUI.login(activity) { result, accessToken ->
            val value = JSONObject().apply {
                putIgnoreException(ResultKey, result.toJSONObject())
                // accessToken is nullable, for example when login does not produce a token, and is
                // handed to putIgnoreException as is.
                putIgnoreException(AccessTokenKey, accessToken?.toJSONObject())
            }


            JSONObject().apply {
                putIgnoreException(IdentifierKey, identifier)
                putIgnoreException(ValueKey, value)

                val message = this.toString()
                UnityPlayer.UnitySendMessage(
                    objectName,
                    functionName,
                    message
                )
            }
        }
    }

    @JvmStatic
    fun setProviders(providerClassNameList: String) {
        val context = UnityPlayer.currentActivity.applicationContext
        try {
            // The argument is a JSON array of class names. For ["a.P", "b.Missing"], only the a.P
            // instance is kept and b.Missing is just logged. If the text is not a JSON array, the
            // JSONException is caught below and AuthUI.setProviders is not called.
            val providerJsonArray = JSONArray(providerClassNameList)
            val providers = mutableListOf<Provider>()
            for (i in 0 until providerJsonArray.length()) {
                getProvider(providerJsonArray.getString(i))?.let {
                    providers.add(it)
                }
            }
            // Reached even when every name failed to resolve, in which case an empty list is
            // passed.
            AuthUI.setProviders(context, providers)
        } catch (e: JSONException) {
            Logger.trace(
                level = LogLevel.ERROR,
                tag = "${TAG}.setProviders",
                throwable = e
            )
        }

    }

    @JvmStatic
    fun agree(identifier: String) {
        val activity = UnityPlayer.currentActivity
        // The callback yields the result plus the terms data list, which is serialized with
        // makeTermsOfServiceData under termsOfServiceDataList.
        TermsOfServiceUI.agree(activity) { result, termsOfServiceDataList ->
            val value = JSONObject().apply {
                putIgnoreException(ResultKey, result.toJSONObject())
                putIgnoreException(TermsOfServiceDataListKey, makeTermsOfServiceData(termsOfServiceDataList))
            }

            JSONObject().apply {
                putIgnoreException(IdentifierKey, identifier)
                putIgnoreException(ValueKey, value)

                val message = this.toString()
                UnityPlayer.UnitySendMessage(
                    objectName,
                    functionName,
                    message
                )
            }
        }
    }

    @JvmStatic
    fun agreeForRegister(identifier: String) {
        val activity = UnityPlayer.currentActivity
        // This is the registration variant with no explicit provider; agreeForRegisterProvider
        // below passes one.
        TermsOfServiceUI.agreeForRegister(activity) { result, termsOfServiceDataList ->
            val value = JSONObject().apply {
                putIgnoreException(ResultKey, result.toJSONObject())
                putIgnoreException(TermsOfServiceDataListKey, makeTermsOfServiceData(termsOfServiceDataList))
            }

            JSONObject().apply {
                putIgnoreException(IdentifierKey, identifier)
                putIgnoreException(ValueKey, value)

                val message = this.toString()
                UnityPlayer.UnitySendMessage(
                    objectName,
                    functionName,
                    message
                )
            }
        }
    }

    @JvmStatic
    fun agreeForRegisterProvider(className: String, identifier: String) {
        val activity = UnityPlayer.currentActivity
        val provider = getProvider(className)
        // Unlike setProviders, an unresolvable class name here stops the call entirely: no flow
        // starts and no reply is sent for this identifier.
        if (provider == null) {
            Logger.trace(
                level = LogLevel.ERROR,
                tag = "${TAG}.agreeForRegisterProvider",
                tags = logTagList("provider is null")
            )
            return
        }

        // This overload also takes the reflected provider, and the reply has the same shape as
        // agreeForRegister.
        TermsOfServiceUI.agreeForRegister(activity, provider) { result, termsOfServiceDataList ->
            val value = JSONObject().apply {
                putIgnoreException(ResultKey, result.toJSONObject())
                putIgnoreException(TermsOfServiceDataListKey, makeTermsOfServiceData(termsOfServiceDataList))
            }

            JSONObject().apply {
                putIgnoreException(IdentifierKey, identifier)
                putIgnoreException(ValueKey, value)

                val message = this.toString()
                UnityPlayer.UnitySendMessage(
                    objectName,
                    functionName,
                    message
                )
            }
        }
    }

    @JvmStatic
    fun withdraw(identifier: String) {
        val activity = UnityPlayer.currentActivity
        AuthUI.withdraw(activity) { result ->
            val value = JSONObject().apply {
                putIgnoreException(ResultKey, result.toJSONObject())
            }

            JSONObject().apply {
                putIgnoreException(IdentifierKey, identifier)
                putIgnoreException(ValueKey, value)

                val message = this.toString()
                UnityPlayer.UnitySendMessage(
                    objectName,
                    functionName,
                    message
                )
            }
        }
    }

    @JvmStatic
    fun link(identifier: String) {
        val activity = UnityPlayer.currentActivity
        AuthUI.link(activity) { result ->
            val value = JSONObject().apply {
                putIgnoreException(ResultKey, result.toJSONObject())
            }

            JSONObject().apply {
                putIgnoreException(IdentifierKey, identifier)
                putIgnoreException(ValueKey, value)

                val message = this.toString()
                UnityPlayer.UnitySendMessage(
                    objectName,
                    functionName,
                    message
                )
            }
        }
    }

    @JvmStatic
    fun manageAccount(identifier: String) {
        val activity = UnityPlayer.currentActivity
        AuthUI.manageAccount(activity) { result ->
            val value = JSONObject().apply {
                putIgnoreException(ResultKey, result.toJSONObject())
            }

            JSONObject().apply {
                putIgnoreException(IdentifierKey, identifier)
                putIgnoreException(ValueKey, value)

                val message = this.toString()
                UnityPlayer.UnitySendMessage(
                    objectName,
                    functionName,
                    message
                )
            }
        }
    }

    @JvmStatic
    fun manageDevices(identifier: String) {
        val activity = UnityPlayer.currentActivity
        AuthUI.manageDevices(activity) { result ->
            val value = JSONObject().apply {
                putIgnoreException(ResultKey, result.toJSONObject())
            }

            JSONObject().apply {
                putIgnoreException(IdentifierKey, identifier)
                putIgnoreException(ValueKey, value)

                val message = this.toString()
                UnityPlayer.UnitySendMessage(
                    objectName,
                    functionName,
                    message
                )
            }
        }
    }

    @JvmStatic
    fun verifyIdentification(identifier: String, compareIdentifier: Boolean) {
        val activity = UnityPlayer.currentActivity
        // compareIdentifier is forwarded to the flow unchanged, and the state value it returns is
        // stored under the state key as is.
        AuthUI.verifyIdentification(activity, compareIdentifier) { result, state ->
            val value = JSONObject().apply {
                putIgnoreException(ResultKey, result.toJSONObject())
                putIgnoreException(StateKey, state)
            }

            JSONObject().apply {
                putIgnoreException(IdentifierKey, identifier)
                putIgnoreException(ValueKey, value)

                val message = this.toString()
                UnityPlayer.UnitySendMessage(
                    objectName,
                    functionName,
                    message
                )
            }
        }
    }

    @JvmStatic
    fun switchAccount(identifier: String) {
        val activity = UnityPlayer.currentActivity
        AuthUI.switchAccount(activity) { result ->
            val value = JSONObject().apply {
                putIgnoreException(ResultKey, result.toJSONObject())
            }

            JSONObject().apply {
                putIgnoreException(IdentifierKey, identifier)
                putIgnoreException(ValueKey, value)

                val message = this.toString()
                UnityPlayer.UnitySendMessage(
                    objectName,
                    functionName,
                    message
                )
            }
        }
    }
}
