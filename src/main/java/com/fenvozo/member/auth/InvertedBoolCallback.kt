package com.fenvozo.member.auth

// Passes the negated flag on together with the id
internal class InvertedBoolCallback(
    private val callback: (Boolean, String) -> Unit, val id: String
) : (Boolean) -> Unit {
    /**
     * Example: true arrives, callback gets (false, id); false gives (true, id).
     */
    override fun invoke(value: Boolean) {
        if (value) {
            callback(false, id)
        } else {
            callback(true, id)
        }
    }
}
