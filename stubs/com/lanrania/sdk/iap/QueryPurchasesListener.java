/*
 * Part of the stand-in for the ONE store purchase client (see PurchaseClient.kt). In Java, as the
 * client is: the SDK's callers take the list both as List<PurchaseData> and as MutableList<PurchaseData>?.
 */
package com.lanrania.sdk.iap;

import java.util.List;

public interface QueryPurchasesListener {
    void onPurchasesResponse(IapResult iapResult, List<PurchaseData> purchases);
}
