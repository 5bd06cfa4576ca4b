/*
 * Reacts to a game profile property change by saving the profile to storage, logging its JSON,
 * then firing the access token's change listener.
 */
package com.fenvozo.member.auth

import android.content.Context
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.logTagList

class PropertiesChangedListener(val gameProfile: GameProfile,
                                val accessToken: AccessToken): (context: Context) -> Unit {
    override fun invoke(context: Context) {
        gameProfile.saveAtStorage(context)
        Logger.trace(methodName = accessToken.className + ".addUserListener",
            tags = "GameProfile.propertiesChangedListener".logTagList(),
            params = mapOf("game_profile" to gameProfile.toJSONObject())
        )
        // Nothing is notified when the token has no change listener set.
        accessToken.accessTokenChangedListener?.invoke()
    }
}
