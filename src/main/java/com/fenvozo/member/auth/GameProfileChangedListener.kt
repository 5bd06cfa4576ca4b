/*
 * Logs a trace entry when a game profile changes, then fires the access token's own change
 * listener if one is set.
 */
package com.fenvozo.member.auth

import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.logTagList

class GameProfileChangedListener(val accessToken: AccessToken): () -> Unit {
    override fun invoke() {
        Logger.trace(methodName = accessToken.className + ".addUserListener",
            tags = "User.gameProfileChangedListener".logTagList()
        )
        accessToken.accessTokenChangedListener?.invoke()
    }
}
