/*
 * Replaces the shared IAP resource map unconditionally, so later string lookups read the new map.
 */
package com.fenvozo.iap

import com.fenvozo.iap.internal.IAP

object SetResourceMap : (Map<String, Any>) -> Unit {
    override fun invoke(resourceMap: Map<String, Any>) {
        IAP.iapResourceMap = resourceMap
    }
}
