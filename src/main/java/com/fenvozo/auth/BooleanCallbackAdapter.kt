/*
 * Forwards each Boolean to the wrapped NegatedBooleanCallback, which inverts it before reporting.
 */
package com.fenvozo.auth

class BooleanCallbackAdapter(
    val callback: NegatedBooleanCallback
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        this.callback.invoke(value)
    }
}
