/*
 * Task for the UI thread that reports a server-error Result from the SDK's last error code and
 * description, using an empty description when none exists.
 */
package com.fenvozo.auth.naver

import com.navercorp.nid.NaverIdLoginSDK
import com.fenvozo.base.result.Result

class ServerErrorNotifier (private val  listener: (result: Result, map: Map<String, String>) -> Unit) : () -> Unit {

    override fun invoke() {
        val errcodeString : String = NaverIdLoginSDK.getLastErrorCode().code

        listener.invoke(
            NaverProvider.makeServerErrorResult(
                errcodeString, NaverIdLoginSDK.getLastErrorDescription() ?: ""
            ), mapOf()
        )
    }
}
