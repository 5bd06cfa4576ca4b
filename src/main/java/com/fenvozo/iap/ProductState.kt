/*
 * Purchase states of a product; Product writes and reads them by name.
 */
package com.fenvozo.iap

enum class ProductState {
    Available,
    Waiting,
    Purchased
}
