/*
 * Callback type that receives a fetch result together with the list of view requests.
 */
package com.fenvozo.view

import com.fenvozo.base.result.Result

typealias ViewRequestListCallback = (result: Result, viewRequests: List<ViewRequest>) -> Unit
