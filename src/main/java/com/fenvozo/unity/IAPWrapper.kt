package com.fenvozo.unity

import com.fenvozo.iap.internal.IAP

/**
 * Holds the store that the game's IAP wrapper (Google Play or ONE store) initialized last.
 */
object IAPWrapper {
    private var iap: IAP? = null

    @JvmStatic
    fun setIAP(iap: IAP) {
        this.iap = iap
    }
}
