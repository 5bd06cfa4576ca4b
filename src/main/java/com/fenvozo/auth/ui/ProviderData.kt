package com.fenvozo.auth.ui

import android.content.Context
import com.fenvozo.auth.Provider

/**
 * One row of the login screen: the provider's name (the string stove_auth_ui_new_login_<code>)
 * and icon; the STOVE app's row ("SA") has its own look.
 */
class ProviderData(val providerName: String, val providerIcResId: Int, val isStoveApp: Boolean) {
    constructor(context: Context, provider: Provider) : this(
        Utils.getString(context, "stove_auth_ui_new_login_${provider.providerCode.lowercase()}"),
        R.drawable.stove_auth_ui_new_login_provider_icon,
        provider.providerCode == "SA"
    )
}
