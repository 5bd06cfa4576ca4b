package com.fenvozo.member.auth

import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.logTagList
import org.json.JSONObject

/**
 * User listener that applies new token JSON, logs the change with the token masked, then
 * notifies the token's own change listener.
 */
class AccessTokenChangedListener(val accessToken: AccessToken): (jsonObject: JSONObject) -> Unit {
    override fun invoke(jsonObject: JSONObject) {
        accessToken.parseFromJSONObjectAndSetGameProfile(jsonObject)
        Logger.trace(methodName = accessToken.className + ".addUserListener",
            tags = "User.accessTokenChangedListener".logTagList(),
            params = mapOf("access_token" to "***")
        )
        // Called after parsing, so the listener runs once the new fields are set.
        accessToken.accessTokenChangedListener?.invoke()
    }
}
