/*
 * Starts a provider login after pulling birth, nation and email_verify_token out of the provider's
 * map. Those values then reach ProviderJoinHandler as separate arguments instead of staying with
 * the provider's own parameters.
 */
package com.fenvozo.member.auth

import android.app.Activity
import com.fenvozo.member.auth.termsofservice.TermsOfServiceData

internal class LoginWithExtras(
    private val activity: Activity, private val provider: Provider, private val terms: List<TermsOfServiceData>, private val callback: LoginCallback
) : () -> Unit {
    override fun invoke() {
        var birth = ""
        var nation = ""
        var email = ""

        // Works on a mutable copy, and each key missing from the map leaves its value as an empty
        // string.
        val map = provider.map.toMutableMap()

        map.remove("birth")?.let {
            birth = it as String
        }

        map.remove("nation")?.let {
            nation = it as String
        }

        map.remove("email_verify_token")?.let {
            email = it as String
        }

        // Writing the trimmed map back removes the three keys from the provider before login is
        // called.
        provider.map = map.toMap()

        provider.login(
            activity,
            ProviderJoinHandler(
                callback, provider, activity, terms, birth, nation, email
            )
        )
    }
}
