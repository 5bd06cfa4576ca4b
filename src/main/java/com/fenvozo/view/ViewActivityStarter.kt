/*
 * Runs the success-or-failure branching of ViewActivityLauncher as a deferred task that also takes
 * the sequence into account. A failure goes to the callback with an empty map and an empty
 * JSONArray. On success, ViewUI.callback is set before the activity starts. The list is passed
 * through ViewUI.filter only when ViewUI.isAutoPopup(sequence) is true.
 */
package com.fenvozo.view

import android.app.Activity
import android.content.Intent
import com.fenvozo.base.result.Result
import org.json.JSONArray

internal class ViewActivityStarter(
	private val result: Result,
	private val callback: (Result, Map<String, String>, JSONArray) -> Unit,
	private val activity: Activity,
	private val sequence: Int?,
	private val requests: List<ViewRequest>
) : () -> Unit {

	override fun invoke() {
		if(!result.isSuccessful) {
			callback(result, mapOf(), JSONArray())
		} else {
			ViewUI.callback = callback
			val intent = Intent(activity.applicationContext, ViewActivity::class.java)

			if(ViewUI.isAutoPopup(sequence)) {
				intent.putExtra("viewRequests", ViewUI.filter(activity.applicationContext, requests).toTypedArray())
			} else {
				intent.putExtra("viewRequests", requests.toTypedArray())
			}

			activity.startActivity(intent)
		}
	}
}
