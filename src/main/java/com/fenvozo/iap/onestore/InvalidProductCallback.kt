/*
 * Deferred call that reports error 40004 "InvalidProduct" in the com.fenvozo.iap domain, with an
 * empty product list.
 */
package com.fenvozo.iap.onestore

import com.fenvozo.base.result.Result
import com.fenvozo.iap.Product

internal class InvalidProductCallback(private val callback: (Result, List<Product>) -> Unit) : () -> Unit {
    override operator fun invoke() {
        this.callback(Result("com.fenvozo.iap", 40004, "InvalidProduct"), emptyList())
    }
}
