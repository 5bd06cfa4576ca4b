package com.fenvozo.auth.ui

/**
 * What the manage-account screen (guid_stove_auth_ui_manage_account) shows of the signed-in
 * account: its member code, whether it can link (there are providers to link), whether it is a
 * guest, an e-mail account, and whether its e-mail address is verified.
 */
class ManageAccountData(
    val memberNumber: Long,
    val enableLinkAccount: Boolean,
    val isGuest: Boolean,
    val isEmailAccount: Boolean,
    val isVerified: Boolean
)
