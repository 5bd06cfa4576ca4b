/*
 * Runs after the resource zip download. On success it saves the build-info body, unzips, and then
 * parses the resource XML, delivering the download result with the parsed map. On failure it
 * reports the result with an empty map.
 */
package com.fenvozo.base

import com.fenvozo.base.network.Response
import com.fenvozo.base.resources.Resources
import com.fenvozo.base.result.Result

internal class ZipDownloadHandler(
    private val resources: Resources,
    private val response: Response,
    private val resourceKey: String,
    private val completionCallback: (Result, Map<String, String>) -> Unit
) : (Result) -> Unit {
    override fun invoke(result: Result) {
        if (result.isSuccessful) {
            // The body saved here is the build-info response passed in by
            // BuildInfoResponseHandler, not the zip.
            resources.saveBuildInfoFile(response.body)
            resources.unzip()
            resources.parseResourceXml(resourceKey, ResourceParseCompletionListener(completionCallback, result))
        } else {
            completionCallback(result, emptyMap())
        }
    }
}
