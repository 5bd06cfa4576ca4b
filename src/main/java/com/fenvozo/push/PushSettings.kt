/*
 * The user's push agreement: day pushes and night pushes. A null value is left as it is by an
 * update. Unity sends and receives it as {"enabledDay": bool, "enabledNight": bool}.
 */
package com.fenvozo.push

import com.fenvozo.base.json.putIgnoreException
import org.json.JSONException
import org.json.JSONObject

class PushSettings(val enabledDay: Boolean?, val enabledNight: Boolean?) {

    fun toJSONObject(): JSONObject {
        return JSONObject().apply {
            putIgnoreException("enabledDay", enabledDay)
            putIgnoreException("enabledNight", enabledNight)
        }
    }

    companion object {
        /**
         * A string that is not a JSON object, or whose values are not booleans, gives null.
         */
        fun from(string: String): PushSettings? {
            return try {
                val json = JSONObject(string)
                PushSettings(
                    if (json.has("enabledDay")) json.getBoolean("enabledDay") else null,
                    if (json.has("enabledNight")) json.getBoolean("enabledNight") else null
                )
            } catch (e: JSONException) {
                null
            }
        }
    }
}
