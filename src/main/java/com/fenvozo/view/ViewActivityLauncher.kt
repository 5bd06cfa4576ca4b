/*
 * Turns a fetched request list into either an immediate failure callback or a ViewActivity launch.
 * On failure the callback gets an empty map and an empty JSONArray. On success the callback is
 * stored in ViewUI.callback and every request is sent as an array extra.
 */
package com.fenvozo.view

import android.app.Activity
import android.content.Intent
import com.fenvozo.base.result.Result
import org.json.JSONArray

internal class ViewActivityLauncher(private val activity: Activity, private val callback: (Result, Map<String, String>, JSONArray) -> Unit): ViewRequestListCallback {
	
	override fun invoke(result: Result, viewRequests: List<ViewRequest>) {
		if(!result.isSuccessful) {
			callback(result, mapOf(), JSONArray())
		} else {
			ViewUI.callback = callback
			val intent = Intent(activity.applicationContext, ViewActivity::class.java).apply {
				putExtra("viewRequests", viewRequests.toTypedArray())
			}
			activity.startActivity(intent)
		}
	}
}
