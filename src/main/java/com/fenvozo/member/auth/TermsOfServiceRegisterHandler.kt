/*
 * Once the terms list for registration loads, runs the join request with those terms and the
 * provider's birth, nation and email verify token, then hands the outcome to
 * RegisterResultHandler. A failed terms fetch reports straight to the callback with no member id.
 */
package com.fenvozo.member.auth

import android.content.Context
import com.fenvozo.base.result.Result
import com.fenvozo.member.auth.termsofservice.TermsOfServiceData

class TermsOfServiceRegisterHandler(
    val callback: (result: Result, environment: String?, stoveMemberId: String?) -> Unit,
    val environment: String?,
    val params: Map<String, String>,
    val provider: Provider,
    val context: Context,
    val providerType: Int,
    val user: User): (result: Result, tosDataList: MutableList<TermsOfServiceData>) -> Unit {
    override fun invoke(result: Result, tosDataList: MutableList<TermsOfServiceData>) {
        if (!result.isSuccessful) {
            callback.invoke(result, environment, null)
            return
        }
        
        // The local copy shadows the property, so regist_flag is added only for the join call.
        // RegisterResultHandler still receives the original params through this.params, without
        // the flag.
        val params = params.toMutableMap()
        params["regist_flag"] = "1"
        
        // 가입 API 실행
        Auth.doJoin(
            context = context,
            providerType = providerType,
            params = params,
            tosDataList = tosDataList,
            birthDay = (provider.map["birth"] as String?) ?: "",
            countryCode = (provider.map["nation"] as String?) ?: "",
            yahooEmailVerifyToken = (provider.map["email_verify_token"] as String?) ?: "",
            callback = RegisterResultHandler(user, context, providerType, this.params, provider, callback, environment)
        )
    }
}
