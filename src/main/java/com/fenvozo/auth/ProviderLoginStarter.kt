package com.fenvozo.auth

import android.app.Activity
import com.fenvozo.auth.termsofservice.TermsOfServiceData

internal class ProviderLoginStarter(
    private val activity: Activity,
    private val provider: Provider,
    private val termsOfServiceList: List<TermsOfServiceData>,
    private val callback: AuthCallback
) : () -> Unit {

    override fun invoke() {
        // These refs let RegisterProviderLoginHandler read the values captured here. Each one
        // defaults to "".
        val birthRef = kotlin.jvm.internal.Ref.ObjectRef<String>()
        birthRef.element = ""
        val nationRef = kotlin.jvm.internal.Ref.ObjectRef<String>()
        nationRef.element = ""
        val emailVerifyTokenRef = kotlin.jvm.internal.Ref.ObjectRef<String>()
        emailVerifyTokenRef.element = ""

        provider.apply {
            // These keys are removed so they are not sent with the provider login. A missing or
            // null entry becomes "".
            map = map.toMutableMap().apply {
                birthRef.element = remove("birth") ?: ""
                nationRef.element = remove("nation") ?: ""
                emailVerifyTokenRef.element = remove("email_verify_token") ?: ""
            }.toMap()
        }

        provider.login(
            activity,
            RegisterProviderLoginHandler(
                provider,
                callback,
                activity,
                termsOfServiceList,
                birthRef,
                nationRef,
                emailVerifyTokenRef
            )
        )
    }
}
