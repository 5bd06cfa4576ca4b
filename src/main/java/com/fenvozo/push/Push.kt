/*
 * Push for the app: the Firebase token and its registration, the push agreement settings, and the
 * listener for received messages. Callbacks run on the UI thread. The Firebase part is made on
 * first use and from then on follows the login state.
 */
package com.fenvozo.push

import android.content.Context
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.result.Result
import com.fenvozo.push.firebase.Firebase
import com.fenvozo.push.firebase.GatewayFetchAction
import com.fenvozo.push.firebase.SettingsResultCallback
import com.fenvozo.push.firebase.UpdatePushSettingsTask

object Push {
    private var firebase: Firebase? = null

    @Synchronized
    private fun firebase(context: Context): Firebase {
        return firebase ?: Firebase(context.applicationContext).also { firebase = it }
    }

    fun fetchToken(context: Context, callback: (Result, String?) -> Unit) {
        firebase(context).fetchToken(callback)
    }

    fun registerPush(context: Context, token: String, callback: (Result) -> Unit) {
        firebase(context).registerPush(context, token, callback)
    }

    fun fetchPushSettings(context: Context, callback: (Result, PushSettings?) -> Unit) {
        ThreadHelper.runOnDefaultThread(GatewayFetchAction { result, settings ->
            ThreadHelper.runOnUiThread(SettingsResultCallback(callback, result, settings))
        })
    }

    fun updatePushSettings(context: Context, pushSettings: PushSettings, callback: (Result, PushSettings?) -> Unit) {
        ThreadHelper.runOnDefaultThread(UpdatePushSettingsTask(pushSettings) { result, settings ->
            ThreadHelper.runOnUiThread(SettingsResultCallback(callback, result, settings))
        })
    }

    fun setMessageListener(context: Context, listener: (Map<String, String?>) -> Unit) {
        firebase(context)
        Firebase.messageListener = listener
    }
}
