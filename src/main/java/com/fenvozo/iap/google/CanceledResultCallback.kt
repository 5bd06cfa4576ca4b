package com.fenvozo.iap.google

import com.fenvozo.base.result.Result
import com.fenvozo.iap.internal.IAP

/**
 * Cancels with IAP.customerSupport as manager, leaving canceledResult itself untouched.
 */
object CanceledResultCallback : Function0<Unit> {
    override operator fun invoke() {
        Google.callbackFun(Result.canceledResult.copy(manager = IAP.customerSupport))
    }
}
