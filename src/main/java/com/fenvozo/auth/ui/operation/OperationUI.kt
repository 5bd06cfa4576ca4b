/*
 * Shows what a result asks of the user before it goes back to the caller: the app-update dialog
 * for a result with update_config (error 30004 for a required update, success for an optional
 * one), a message for maintenance (30003, the message of maintenance_config) and for server
 * errors. The dialog ends with the result it was given (update also opens the app's store page);
 * any other result goes back at once.
 */
package com.fenvozo.auth.ui.operation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.activity.addCallback
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.fenvozo.auth.ui.AuthUIActivity
import com.fenvozo.auth.ui.R
import com.fenvozo.auth.ui.databinding.StoveAuthUiAppUpdateBinding
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.result.Result
import com.fenvozo.base.util.Utils
import org.json.JSONObject

object OperationUI {
    private const val MaintenanceErrorCode = 30003
    private const val AppUpdateErrorCode = 30004

    fun handleResult(fragment: Fragment, result: Result, callback: (Result) -> Unit) {
        handleResult(fragment.requireActivity(), result, callback)
    }

    fun handleResult(activity: Activity, result: Result, callback: (Result) -> Unit) {
        val updateConfig = result.userInfo?.get("update_config")
        when {
            updateConfig != null -> AuthUIActivity.start(activity) { showAppUpdate(it, result, JSONObject(updateConfig), callback) }
            result.errorCode == MaintenanceErrorCode -> AuthUIActivity.start(activity) {
                showMessage(it, JSONObject(result.userInfo?.get("maintenance_config") ?: "{}").optString("message"), result, callback)
            }
            result.isServerError -> AuthUIActivity.start(activity) { showMessage(it, result.message, result, callback) }
            else -> callback(result)
        }
    }

    private fun showAppUpdate(screen: AuthUIActivity, result: Result, updateConfig: JSONObject, callback: (Result) -> Unit) {
        val appUpdate = AppUpdate(
            screen.applicationInfo.loadLabel(screen.packageManager).toString(),
            updateConfig.optString("current_version"),
            updateConfig.optString("latest_version"),
            result.errorCode == AppUpdateErrorCode
        )
        val layout = if (Constants.enableGUID) R.layout.guid_stove_auth_ui_app_update else R.layout.stove_auth_ui_app_update
        val binding = DataBindingUtil.inflate<StoveAuthUiAppUpdateBinding>(screen.layoutInflater, layout, null, false)
        binding.setData(appUpdate)
        screen.setContentView(binding.root)
        val end = { screen.finish(); callback(result) }
        binding.updateButton.setOnClickListener {
            Utils.startActivityIfPossible(screen, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${screen.packageName}")))
            end()
        }
        binding.cancelButton.setOnClickListener { end() }
        screen.onBackPressedDispatcher.addCallback(screen) { end() }
    }

    private fun showMessage(screen: AuthUIActivity, message: String, result: Result, callback: (Result) -> Unit) {
        screen.setContentView(R.layout.stove_auth_ui_alert)
        screen.findViewById<TextView>(R.id.description)!!.text = message
        val end = { screen.finish(); callback(result) }
        screen.findViewById<View>(R.id.confirm_button)!!.setOnClickListener { end() }
        screen.onBackPressedDispatcher.addCallback(screen) { end() }
    }
}
