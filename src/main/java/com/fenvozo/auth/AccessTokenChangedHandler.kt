/*
 * Applies new access-token JSON to the held AccessToken, logs the change with the token value
 * masked, and then notifies the token's own changed listener.
 */
package com.fenvozo.auth

import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.logTagList
import org.json.JSONObject

class AccessTokenChangedHandler(private val accessToken: AccessToken) : (JSONObject) -> Unit {

    override fun invoke(accessTokenJson: JSONObject) {
        accessToken.parseFromJSONObjectAndSetGameProfile(accessTokenJson)
        Logger.trace(
            null,
            "${accessToken.logPrefix}.addUserListener",
            logTagList("User.accessTokenChangedListener"),
            mapOf(
                "access_token" to "***"
            )
        )
        // The listener runs after parsing, so it sees the updated fields.
        accessToken.accessTokenChangedListener?.invoke()

    }

}
