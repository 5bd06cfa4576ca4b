package com.fenvozo.auth

import com.fenvozo.base.json.putIgnoreException
import org.json.JSONObject

/**
 * The game's character of the signed-in user, as the user JSON holds it under "gameProfile":
 * {world, characterNumber, properties}. The server never sends one, so a token keeps its profile
 * across links and refreshes.
 */
class GameProfile(jsonObject: JSONObject) {
    val world: String? = jsonObject.optString("world").ifEmpty { null }
    val characterNumber: Long? = if (jsonObject.has("characterNumber")) jsonObject.optLong("characterNumber") else null
    val properties: JSONObject = jsonObject.optJSONObject("properties") ?: JSONObject()

    fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.putIgnoreException("world", world)
        jsonObject.putIgnoreException("characterNumber", characterNumber)
        jsonObject.putIgnoreException("properties", properties)
        return jsonObject
    }
}
