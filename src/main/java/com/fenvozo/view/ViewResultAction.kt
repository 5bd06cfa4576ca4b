/*
 * Reports a successful view result: it passes the application context, the resource map, and the
 * activity's ignored view requests and result listener to ViewUI.viewResult.
 */
package com.fenvozo.view

import android.content.Context

import com.fenvozo.base.result.Result

class ViewResultAction(
    private val activity: ViewActivity,
    private val resourceMap: Map<String, String>
) : () -> Unit {

    override fun invoke() {
        val context: Context = activity.getApplicationContext()
        ViewUI.viewResult(
            context,
            Result.successResult,
            resourceMap,
            activity.ignoredViewRequests,
            activity.resultListener
        )
    }
}
