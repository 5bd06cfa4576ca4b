/*
 * Wraps a map callback in a function object that passes the map on unchanged.
 */
package com.fenvozo.base

internal class ResourceMapCallbackAdapter(
    private val callback: (Map<String, String>) -> Unit
) : (Map<String, String>) -> Unit {
    override fun invoke(map: Map<String, String>) {
        callback(map)
    }
}
