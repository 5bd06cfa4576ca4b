/*
 * Keeps a result so that the map parsed after unzipping can be handed to resultCallback together
 * with it.
 */
package com.fenvozo.base

import com.fenvozo.base.result.Result

internal class ResourceParseCompletionListener(
    private val resultCallback: (Result, Map<String, String>) -> Unit,
    private val result: Result
) : (Map<String, String>) -> Unit {
    override fun invoke(resourceMap: Map<String, String>) {
        resultCallback(result, resourceMap)
    }
}
