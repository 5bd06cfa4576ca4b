package com.fenvozo.member.auth

import com.fenvozo.base.result.Result

internal class TripleResultForwarder(
    val callback: (Result, String?, String?) -> Unit
) : (Result, String?, String?) -> Unit {
    /**
     * Passes result, id and type through unchanged; either string may be null.
     */
    override fun invoke(result: Result, id: String?, type: String?) {
        callback(result, id, type)
    }
}
