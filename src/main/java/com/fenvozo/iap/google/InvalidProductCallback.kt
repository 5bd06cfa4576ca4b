/*
 * Reports an InvalidProduct error (domain com.fenvozo.iap, code 40004) with no products, as a
 * runnable task.
 */
package com.fenvozo.iap.google

import com.fenvozo.base.result.Result
import com.fenvozo.iap.Product

internal class InvalidProductCallback(private val callback: (Result, List<Product>) -> Unit) : Function0<Unit> {
    override operator fun invoke() {
        callback(Result("com.fenvozo.iap", 40004, "InvalidProduct"), listOf())
    }
}
