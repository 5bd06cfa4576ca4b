/*
 * When run, logs a trace under the token's log prefix and then fires the token's change listener,
 * if one is set.
 */
package com.fenvozo.auth

import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.logTagList

internal class UserListenerNotifier(
    val accessToken: AccessToken
) : () -> Unit {
    override fun invoke() {
        Logger.trace(
            null, "${accessToken.logPrefix}.addUserListener",
            tags = logTagList("User.gameProfileChangedListener")
        )
        accessToken.accessTokenChangedListener?.invoke()
    }
}
