/*
 * Stores the given resource map in ViewUI unconditionally, with no result check.
 */
package com.fenvozo.view

internal object ResourceMapSetter : (Map<String, String>) -> Unit {
    override fun invoke(resourceMap: Map<String, String>) {
        ViewUI.setViewUIResourceMap(resourceMap)
    }
}
