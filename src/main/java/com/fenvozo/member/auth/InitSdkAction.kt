/*
 * Initializes the auth SDK. When it is already initialized, it only reloads any stored token and
 * reports success. Otherwise it reads the zone, stores it, and runs constants initialization, with
 * ConstantsInitHandler finishing the flow.
 */
package com.fenvozo.member.auth

import android.app.Activity
import android.content.Context
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.result.Result

class InitSdkAction(
    val context: Context,
    val callback: (result: Result) -> Unit,
    val clientKey: String,
    val activity: Activity): () -> Unit {
    override fun invoke() {
        if (Auth.isInitialized) {
            // 저장소에 액세스 토큰이 있으면 다시 설정
            val token = AccessToken.getAccessTokenFromStorage(context)
            if (token != null) {
                Auth.setAccessToken(context, token, runTimer = false)
            }
            // 성공 결과 리턴
            callback.invoke(Result.successResult)
            return
        }
        
        val environment = Auth.getZone(context)
        // A missing environment ends the flow with a configuration error before any constants
        // setup happens.
        if (environment == null) {
            val errorMessage = "set meta-data 'com.fenvozo.environment' in AndroidManifest.xml"
            callback.invoke(Auth.getAuthConfigurationErrorResult(errorMessage))
            return
        }
        Auth.setZone(environment)
        
        // The result callback is not called here; ConstantsInitHandler receives it along with the
        // activity and context.
        Constants.init(
            context = context,
            packageName = context.packageName,
            environmentTag = environment,
            clientKey = clientKey,
            callback = ConstantsInitHandler(activity, context, callback)
        )
    }
}
