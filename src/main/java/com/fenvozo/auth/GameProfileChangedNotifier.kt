/*
 * When run with a context, saves the game profile to storage and logs it under the token's log
 * prefix. It then fires the token's change listener, so listeners run after the profile is stored.
 */
package com.fenvozo.auth

import android.content.Context
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.logTagList

internal class GameProfileChangedNotifier(
    val gameProfile: GameProfile,
    val accessToken: AccessToken
) : (Context) -> Unit {
    override fun invoke(context: Context) {
        gameProfile.saveAtStorage(context)

        Logger.trace(
            null, "${accessToken.logPrefix}.addUserListener",
            tags = logTagList("GameProfile.propertiesChangedListener"),
            params = mapOf("game_profile" to gameProfile.toJSONObject())
        )

        accessToken.accessTokenChangedListener?.invoke()
    }
}
