package com.fenvozo.iap.google

import com.fenvozo.base.result.Result
import com.fenvozo.iap.internal.IAP

/**
 * Cancels with IAP.customerSupport as userInfo, leaving canceledResult itself untouched.
 */
object CanceledResultCallback : Function0<Unit> {
    override operator fun invoke() {
        Google.finishHandleVoidedPurchases(Result.canceledResult.copy(userInfo = IAP.customerSupport))
    }
}
