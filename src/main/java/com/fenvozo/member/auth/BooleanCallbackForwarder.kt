/*
 * Forwards each Boolean unchanged to the wrapped callback, with no other logic.
 */
package com.fenvozo.member.auth

class BooleanCallbackForwarder(
    private val callback: (Boolean) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        callback(value)
    }
}
