/*
 * Forwards each result unchanged to a ResultCallback; AccessTokenSignHandler uses it to hand off
 * the signing outcome.
 */
package com.fenvozo.member.auth

import com.fenvozo.base.result.Result

/**
 * Result를 전달하는 콜백 릴레이 클래스입니다.
 */
internal class ResultRelay(private val callback: ResultCallback) : (Result) -> Unit {

    override fun invoke(result: Result) {
        callback.invoke(result)
    }
}
