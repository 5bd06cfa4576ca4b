/*
 * Stand-in for the LINE SDK (com.linecorp.linesdk, not served by the registries): the members the
 * SDK's LINE login calls, no more. The login screen (auth.LineLoginApi) answers as the user would.
 */
package com.linecorp.linesdk

enum class LineApiResponseCode { SUCCESS, CANCEL }

class Scope private constructor(val code: String) {
    companion object {
        @JvmField val PROFILE = Scope("profile")
        private val OPENID_CONNECT = Scope("openid")

        @JvmStatic
        fun findScope(code: String): Scope? = listOf(PROFILE, OPENID_CONNECT).firstOrNull { it.code == code }
    }

    override fun toString() = code
}

class LineProfile(val userId: String)

class LineIdToken(val rawString: String)
