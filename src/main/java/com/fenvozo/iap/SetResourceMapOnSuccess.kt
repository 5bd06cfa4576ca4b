/*
 * Replaces the shared IAP resource map only when the result reports success; otherwise the
 * previous map stays.
 */
package com.fenvozo.iap

import com.fenvozo.base.result.Result
import com.fenvozo.iap.internal.IAP

object SetResourceMapOnSuccess : (Result, Map<String, Any>) -> Unit {
    override fun invoke(result: Result, resourceMap: Map<String, Any>) {
        if (result.isSuccessful) {
            IAP.iapResourceMap = resourceMap
        }
    }
}
