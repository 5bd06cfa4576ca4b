/*
 * Reports the inverse of an existence flag along with the stored account.
 */
package com.fenvozo.auth

class NegatedBooleanCallback(
    val callback: (Boolean, String) -> Unit,
    val account: String
) : (Boolean) -> Unit {
    override fun invoke(exists: Boolean) {
        callback(!exists, account)
    }
}
