/*
 * Product delivery methods, looked up by name ignoring case; an unknown name yields null.
 */
package com.fenvozo.iap.internal

/**
 * 상품 지급 방식
 */
internal enum class DeliveryMethod {
    ALL,

    NOTI,

    ONLY;

    companion object {
        fun from(name: String): DeliveryMethod? {
            return values().firstOrNull { name.equals(it.name, true) }
        }
    }
}
