/*
 * Stand-in for the Naver login SDK's profile types (com.navercorp.nid.profile): the members the
 * SDK calls.
 */
package com.navercorp.nid.profile

interface NidProfileCallback<T> {
    fun onSuccess(result: T)
    fun onFailure(httpStatus: Int, message: String)
    fun onError(errorCode: Int, message: String)
}
