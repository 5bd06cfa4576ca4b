/*
 * Continues from a build-info download. A failed download passes its result on with an empty map.
 * If Resources already holds the latest build, the resource XML is parsed directly. Otherwise old
 * resources are removed and a fresh zip is downloaded, with completionCallback handed to the next
 * step.
 */
package com.fenvozo.base

import com.fenvozo.base.network.Response
import com.fenvozo.base.resources.Resources
import com.fenvozo.base.result.Result
import org.json.JSONException
import org.json.JSONObject

internal class BuildInfoResponseHandler(
    private val completionCallback: (Result, Map<String, String>) -> Unit,
    private val resources: Resources,
    private val resourceKey: String
) : (Result, Response?) -> Unit {
    override fun invoke(downloadResult: Result, savedBuildResponse: Response?) {
        if (downloadResult.isSuccessful) {
            try {
                // The body is read only on success, so a successful download is expected to carry
                // a response. A body that is not valid JSON goes to the catch below.
                val downloadedBuildInfoJson = JSONObject(savedBuildResponse!!.body.toString(Charsets.UTF_8))
                if (resources.isLatestBuildInfo(downloadedBuildInfoJson)) {
                    resources.parseResourceXml(resourceKey, ResourceParseCompletion(completionCallback, downloadResult))
                } else {
                    resources.removePreviousResources()

                    val zipUrl = downloadedBuildInfoJson.optString("link_cdn")
                    resources.downloadZipFile(zipUrl, ZipDownloadHandler(resources, savedBuildResponse, resourceKey, completionCallback))
                }
            } catch (e: JSONException) {
                // Malformed build info is reported as a server error with code -1 and an empty
                // map.
                completionCallback(Result.makeServerErrorResult(-1, e.toString()), emptyMap())
            }
        } else {
            completionCallback(downloadResult, emptyMap())
        }
    }
}
