package com.fenvozo.iap

/**
 * The constants keep the market's lower-case names: the code compares and sends `name`.
 */
enum class ProductType {
    inapp,
    subs
}
