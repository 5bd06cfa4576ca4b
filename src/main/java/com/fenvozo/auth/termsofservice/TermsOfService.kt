/*
 * The terms of the platform (the service id of the environment) and of the game (the constant
 * service_id): those to agree to on registration, those the signed-in user has not agreed to yet,
 * and the agreement. The callbacks run on the thread of the server reply, but fetchTermsOfUse's
 * runs on the UI thread when there are terms to list.
 */
package com.fenvozo.auth.termsofservice

import android.content.Context
import com.fenvozo.auth.AgreeTermsAction
import com.fenvozo.auth.TermsFetcher
import com.fenvozo.auth.TermsOfUseFetcher
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.result.Result

object TermsOfService {
    fun stoveServiceId(): String = Gateway.getServiceId()

    @JvmStatic
    fun fetchForRegister(context: Context, callback: (Result, List<TermsOfServiceData>) -> Unit) {
        fetchForRegisterInternal(context, listOf(stoveServiceId(), Constants.get("service_id", "")), callback)
    }

    @JvmStatic
    fun fetchTermsOfUse(context: Context, callback: (Result, List<TermsOfServiceData>) -> Unit) {
        ThreadHelper.runOnDefaultThread(TermsOfUseFetcher(context, callback))
    }

    /** Sends isAgreed of the optional terms; the required ones count as agreed. */
    @JvmStatic
    fun agree(termsOfServiceDataList: List<TermsOfServiceData>, callback: (Result) -> Unit) {
        ThreadHelper.runOnDefaultThread(AgreeTermsAction(termsOfServiceDataList, callback))
    }

    internal fun fetchForRegisterInternal(context: Context, services: List<String>, callback: (Result, List<TermsOfServiceData>) -> Unit) {
        ThreadHelper.runOnDefaultThread(TermsFetcher(context, services, callback))
    }
}
