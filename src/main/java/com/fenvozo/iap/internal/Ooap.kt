package com.fenvozo.iap.internal

object Ooap {
    /**
     * Sent as ooap_type with each receipt.
     */
    enum class OoapType {
        NO
    }
}
