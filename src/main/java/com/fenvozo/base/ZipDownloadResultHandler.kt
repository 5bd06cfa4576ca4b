/*
 * Writes a downloaded zip body to the resources zip path and reports the outcome to callback. A
 * failed download passes straight through, and JSON or IO failures while writing become server
 * errors with code -1.
 */
package com.fenvozo.base

import com.fenvozo.base.network.Response
import com.fenvozo.base.resources.Resources
import com.fenvozo.base.result.Result
import java.io.File
import java.io.IOException
import org.json.JSONException

internal class ZipDownloadResultHandler(
    private val callback: (Result) -> Unit,
    private val resources: Resources
) : (Result, Response?) -> Unit {
    override fun invoke(downloadResult: Result, zipResponse: Response?) {
        if (!downloadResult.isSuccessful) {
            callback(downloadResult)
        } else {
            try {
                val resourcesZipFile = File(resources.resourcesZipFilePath())
                // writeBytes replaces any earlier contents of the zip file.
                resourcesZipFile.writeBytes(zipResponse!!.body)
                // The callback runs only after the write completes, so the file is already on disk
                // when it is reported.
                callback(downloadResult)
            } catch (e: JSONException) {
                callback(Result.makeServerErrorResult(-1, e.toString()))
            } catch (e: IOException) {
                callback(Result.makeServerErrorResult(-1, e.toString()))
            }
        }
    }
}
