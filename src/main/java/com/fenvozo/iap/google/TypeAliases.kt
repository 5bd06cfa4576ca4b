/*
 * Names the callback shapes for product lists and single-result operations.
 */
package com.fenvozo.iap.google

import com.fenvozo.base.result.Result
import com.fenvozo.iap.Product

typealias ProductsResultCallback = (Result, List<Product>) -> Unit

typealias ResultConsumer = (Result) -> Unit
