/*
 * The auth screens: login shows the providers set with setProviders and signs in with the one the
 * user picks; link links the picked one to the signed-in account; switchAccount signs in again,
 * so the new account replaces the current one. Closing a screen reports canceled. The callbacks
 * run on the UI thread. The account's own screens follow: manageAccount, withdraw, and the member
 * web pages of manageDevices and verifyIdentification.
 */
package com.fenvozo.auth.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.addCallback
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvozo.auth.AccessToken
import com.fenvozo.auth.Auth
import com.fenvozo.auth.Provider
import com.fenvozo.auth.ui.databinding.GuidStoveAuthUiManageAccountBinding
import com.fenvozo.auth.ui.databinding.StoveAuthUiNewLoginBinding
import com.fenvozo.auth.ui.databinding.StoveAuthUiNewLoginItemBinding
import com.fenvozo.auth.ui.email.Email
import com.fenvozo.auth.ui.email.EmailUI
import com.fenvozo.auth.ui.email.JavaScriptInterface
import com.fenvozo.auth.ui.operation.OperationUI
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.result.Result

object AuthUI {
    private var providers: List<Provider> = listOf()

    fun setProviders(context: Context, providers: MutableList<Provider>) {
        this.providers = providers
    }

    fun login(activity: Activity, callback: (Result, AccessToken?) -> Unit) {
        showProviders(activity, { callback(Result.canceledResult, null) }) { screen, provider ->
            Auth.login(screen, provider) { result, accessToken, _ ->
                ThreadHelper.runOnUiThread {
                    screen.finish()
                    callback(result, accessToken)
                }
            }
        }
    }

    fun link(activity: Activity, callback: (Result) -> Unit) {
        val user = Auth.accessToken?.user ?: return callback(Auth.unauthorizedErrorResult)
        showProviders(activity, { callback(Result.canceledResult) }) { screen, provider ->
            user.link(screen, provider) { result, _, _ ->
                ThreadHelper.runOnUiThread {
                    screen.finish()
                    callback(result)
                }
            }
        }
    }

    fun switchAccount(activity: Activity, callback: (Result) -> Unit) {
        login(activity) { result, _ -> callback(result) }
    }

    /** The login screen: picking a provider shows the spinner and hands it on; the screen ends with it. */
    private fun showProviders(activity: Activity, canceled: () -> Unit, picked: (AuthUIActivity, Provider) -> Unit) {
        AuthUIActivity.start(activity) { screen ->
            val binding = StoveAuthUiNewLoginBinding.inflate(screen.layoutInflater)
            screen.setContentView(binding.root)
            val cancel = {
                screen.finish()
                canceled()
            }
            binding.closeButton.setOnClickListener { cancel() }
            screen.onBackPressedDispatcher.addCallback(screen) { cancel() }
            binding.listView.layoutManager = LinearLayoutManager(screen)
            binding.listView.adapter = ProviderAdapter(providers) { provider ->
                binding.progress.root.visibility = View.VISIBLE
                picked(screen, provider)
            }
        }
    }

    private class ProviderAdapter(
        private val providers: List<Provider>,
        private val picked: (Provider) -> Unit
    ) : RecyclerView.Adapter<ProviderAdapter.ViewHolder>() {
        class ViewHolder(val binding: StoveAuthUiNewLoginItemBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(StoveAuthUiNewLoginItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = providers.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val provider = providers[position]
            holder.binding.data = ProviderData(holder.itemView.context, provider)
            holder.binding.executePendingBindings()
            holder.binding.main.setOnClickListener { picked(provider) }
        }
    }

    /**
     * The signed-in account's screen: its member code (copy puts it on the clipboard), withdraw, a
     * password-reset mail to its address, the e-mail verification screens, and link, which
     * upgrades a guest to a member. Closing it gives success; a withdrawal ends it with its result.
     */
    fun manageAccount(activity: Activity, callback: (Result) -> Unit) {
        val memberNumber = (Auth.accessToken ?: return callback(Auth.unauthorizedErrorResult)).user.memberNumber
        AuthUIActivity.start(activity) { screen ->
            val binding = DataBindingUtil.inflate<GuidStoveAuthUiManageAccountBinding>(
                screen.layoutInflater, R.layout.guid_stove_auth_ui_manage_account, null, false
            )
            screen.setContentView(binding.root)
            var email = ""
            // The account as the token and the gateway (its address, verified or not) have it now.
            fun bind() = Email.certifiedEmail(screen) { _, certified, address ->
                val user = Auth.accessToken?.user ?: return@certifiedEmail
                email = address ?: ""
                binding.setData(ManageAccountData(memberNumber, providers.isNotEmpty(), user.isGuest,
                    user.providerUsers.any { it.isMain && it.type == 1 }, certified == true))
                binding.executePendingBindings()
            }
            bind()
            val end = { result: Result ->
                screen.finish()
                callback(result)
            }
            binding.closeButton.setOnClickListener { end(Result.successResult) }
            screen.onBackPressedDispatcher.addCallback(screen) { end(Result.successResult) }
            binding.copy.setOnClickListener {
                screen.getSystemService(ClipboardManager::class.java)!!
                    .setPrimaryClip(ClipData.newPlainText("member code", memberNumber.toString()))
            }
            binding.withdraw.setOnClickListener {
                withdraw(screen) { if (it.isSuccessful) end(it) else OperationUI.handleResult(screen, it) {} }
            }
            binding.resetPassword.setOnClickListener {
                Email.findPassword(screen, email) {
                    if (!it.isSuccessful) return@findPassword OperationUI.handleResult(screen, it) {}
                    EmailUI.showMessage(screen, Utils.getString(screen, "stove_auth_ui_manage_account_reset_password_sent", email)) {}
                }
            }
            binding.verify.setOnClickListener { EmailUI.verify(screen, email) { _, _ -> bind() } }
            binding.link.setOnClickListener { link(screen) { bind() } }
        }
    }

    /** Withdraws the signed-in account (the auth core's WithdrawalAction); its token and login history go. */
    fun withdraw(activity: Activity, callback: (Result) -> Unit) {
        Auth.accessToken ?: return callback(Auth.unauthorizedErrorResult)
        Auth.withdraw(activity, callback)
    }

    /** The member web page of the account's devices: closing the page gives success, leaving it cancel. */
    fun manageDevices(activity: Activity, callback: (Result) -> Unit) {
        Auth.accessToken ?: return callback(Auth.unauthorizedErrorResult)
        val url = Constants.get("stove_device_web_url", "https://m-member.platform.example/auth/device")
        showWebPage(activity, url, { callback(Result.canceledResult) }) { screen, action, _ ->
            if (action == JavaScriptInterface.ACTION_CLOSE_WEB_VIEW) {
                screen.finish()
                callback(Result.successResult)
            }
        }
    }

    /**
     * The member web page of identity verification, told by compare_identifier whether to compare
     * the verified person with the account's. What the page sends (sendingDataToClient) comes back
     * as state with success; closing or leaving the page gives cancel.
     */
    fun verifyIdentification(activity: Activity, compareIdentifier: Boolean, callback: (Result, String?) -> Unit) {
        Auth.accessToken ?: return callback(Auth.unauthorizedErrorResult, null)
        val url = Uri.parse(Constants.get("stove_identification_web_url", "https://m-member.platform.example/auth/identification"))
            .buildUpon().appendQueryParameter("compare_identifier", compareIdentifier.toString()).build().toString()
        showWebPage(activity, url, { callback(Result.canceledResult, null) }) { screen, action, parameter ->
            when (action) {
                JavaScriptInterface.ACTION_SENDING_DATA_TO_CLIENT -> {
                    screen.finish()
                    callback(Result.successResult, parameter)
                }
                JavaScriptInterface.ACTION_CLOSE_WEB_VIEW -> {
                    screen.finish()
                    callback(Result.canceledResult, null)
                }
            }
        }
    }

    /**
     * A member web page, signed in with the token, that talks to the SDK through _StoveJSBridge:
     * the bridge's answers to the page's queries go back to the page, its other actions to action;
     * the back key ends the page with canceled.
     */
    private fun showWebPage(activity: Activity, url: String, canceled: () -> Unit, action: (AuthUIActivity, String, String?) -> Unit) {
        val queries = listOf(
            JavaScriptInterface.ACTION_GET_ALL_STOVE_VALUE, JavaScriptInterface.ACTION_GET_STOVE_VALUE,
            JavaScriptInterface.ACTION_GET_DEVICE_INFO, JavaScriptInterface.ACTION_GET_VERSION, JavaScriptInterface.ACTION_GET_VALUE
        )
        AuthUIActivity.start(activity) { screen ->
            val webView = WebView(screen)
            webView.settings.javaScriptEnabled = true
            webView.addJavascriptInterface(JavaScriptInterface(screen) { name, parameter ->
                if (name in queries) webView.loadUrl(parameter.toString()) else action(screen, name, parameter)
            }, JavaScriptInterface.INTERFACE_NAME)
            screen.setContentView(webView)
            screen.onBackPressedDispatcher.addCallback(screen) {
                screen.finish()
                canceled()
            }
            webView.loadUrl(url, mapOf(Auth.accessToken!!.tokenHeader))
        }
    }
}
