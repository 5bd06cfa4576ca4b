/*
 * Receives a fetched request list and schedules a ViewActivityStarter on ThreadHelper's default
 * thread. The starter carries the activity, sequence and callback, and does the outcome check and
 * the activity launch there instead of in the caller.
 */
package com.fenvozo.view

import android.app.Activity
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.result.Result
import org.json.JSONArray

internal class ThreadLaunchCallback(private val activity: Activity,
									private val sequence: Int?,
									private val callback: (Result, Map<String, String>, JSONArray) -> Unit): ViewRequestListCallback {

	override fun invoke(result: Result, viewRequests: List<ViewRequest>) {
		ThreadHelper.runOnDefaultThread(ViewActivityStarter(result, callback, activity, sequence, viewRequests))
	}
}
