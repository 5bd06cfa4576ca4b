package com.fenvozo.iap.internal

/**
 * delay: a purchase found later by flush; active: a purchase that just came from the store's flow.
 */
enum class VerifyType {
    delay,
    active
}
