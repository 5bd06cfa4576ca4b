/*
 * Task, run off the UI thread by LoginCallback, that calls the SDK's profile API and leaves the
 * response to a ProfileCallback carrying the same provider, token and listener.
 */
package com.fenvozo.auth.naver

import com.navercorp.nid.oauth.NidOAuthLogin
import com.fenvozo.base.result.Result

class ProfileFetcher (private val provider: NaverProvider,
                          private val token: String,
                          private val listener: (result: Result, map: Map<String, String>) -> Unit) : () -> Unit  {

    override fun invoke() {
        val oAuthLogin = NidOAuthLogin()
        oAuthLogin
            .callProfileApi(
                ProfileCallback(
                    provider,
                    token,
                    listener
                )
            )
    }
}
