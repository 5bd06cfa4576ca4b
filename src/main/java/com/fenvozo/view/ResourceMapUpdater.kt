/*
 * Stores a received resource map in ViewUI only when the result is successful; failed results are
 * ignored.
 */
package com.fenvozo.view

import com.fenvozo.base.result.Result

object ResourceMapUpdater : (Result, Map<String, String>) -> Unit {

    override fun invoke(result: Result, resourceMap: Map<String, String>) {
        if (result.isSuccessful) {
            ViewUI.setViewUIResourceMap(resourceMap)
        }
    }
}
