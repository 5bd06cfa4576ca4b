/*
 * Describes one page to show, with its URL, optional sequence, headers, cookies and view
 * configuration, and converts it to and from JSON and a Parcel. Both JSON directions use the
 * companion's key constants. The Parcel form writes fields in a fixed order that createFromParcel
 * reads back in that same order, ending with the nested ViewConfiguration.
 */
package com.fenvozo.view

import android.os.Parcel
import android.os.Parcelable
import com.fenvozo.base.json.putIgnoreException
import org.json.JSONException
import org.json.JSONObject

data class ViewRequest(val url: String,
                       /**
                        * Null if not given, e.g. when the JSON it was read from has no sequence.
                        */
                       val sequence: Int? = null,
                       val headers: Map<String, String> = emptyMap(),
                       val cookies: Map<String, String> = emptyMap(),
                       var viewConfiguration: ViewConfiguration = ViewConfiguration()): Parcelable {

    companion object {
        private const val UrlKey = "url"
        private const val SeqKey = "sequence"
        private const val HeadersKey = "headers"
        private const val CookiesKey = "cookies"
        private const val ViewConfigurationKey = "viewConfiguration"

        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable mechanism
         * requires in order to rebuild instances.
         */
        @JvmField
        val CREATOR = object: Parcelable.Creator<ViewRequest> {
            override fun createFromParcel(parcel: Parcel): ViewRequest {
                val url = parcel.readString()!!
                // Reads the presence flag written by writeToParcel: 0 means there is no sequence,
                // and any other value means the next int is the sequence, so flag 1 followed by 5
                // gives sequence 5.
                val sequence = if (parcel.readInt() == 0) null else parcel.readInt()

                // Each map is stored as a count followed by that many key/value string pairs, and
                // count is reused for the cookies.
                var count = parcel.readInt()
                val headers = mutableMapOf<String, String>()
                repeat(count) {
                    val key = parcel.readString()!!
                    val value = parcel.readString()!!
                    headers[key] = value
                }

                count = parcel.readInt()
                val cookies = mutableMapOf<String, String>()
                repeat(count) {
                    val key = parcel.readString()!!
                    val value = parcel.readString()!!
                    cookies[key] = value
                }

                // The configuration is read last, matching writeToParcel, which writes it after
                // the cookies.
                val viewConfiguration = ViewConfiguration.CREATOR.createFromParcel(parcel)

                return ViewRequest(url, sequence, headers, cookies, viewConfiguration)
            }

            override fun newArray(size: Int): Array<ViewRequest?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * The url, headers, cookies and viewConfiguration keys are required, so a missing one
         * throws JSONException and the method returns null. The sequence key may be absent.
         */
        fun from(jsonString: String): ViewRequest? {
            return try {
                val jsonObj = JSONObject(jsonString)
                val url = jsonObj.getString(UrlKey)
                val sequence = if (!jsonObj.has(SeqKey)) null else jsonObj.getInt(SeqKey)
                val headers = mutableMapOf<String, String>()

                var obj = jsonObj.getJSONObject(HeadersKey)
                obj.keys().forEach {
                    headers[it] = obj.getString(it)
                }

                val cookies = mutableMapOf<String, String>()
                obj = jsonObj.getJSONObject(CookiesKey)
                obj.keys().forEach {
                    cookies[it] = obj.getString(it)
                }

                val viewConfigurationObjStr = jsonObj.getString(ViewConfigurationKey)
                // When ViewConfiguration.from returns null, a default ViewConfiguration is used
                // instead of rejecting the request.
                val viewConfiguration = ViewConfiguration.from(viewConfigurationObjStr) ?: ViewConfiguration()
                ViewRequest(url, sequence, headers, cookies, viewConfiguration)
            } catch (e: JSONException) {
                null
            }
        }
    }

    /**
     * Builds the JSON that from reads. Every put goes through putIgnoreException, and the sequence
     * key is left out when it is null, so from reads it back as null.
     */
    fun toJSONObject(): JSONObject {
        val json = JSONObject()
        json.putIgnoreException(UrlKey, url)
        if (sequence != null) {
            json.putIgnoreException(SeqKey, sequence)
        }
        json.putIgnoreException(HeadersKey, JSONObject().apply {
            headers.forEach {
                putIgnoreException(it.key, it.value)
            }
        })

        json.putIgnoreException(CookiesKey, JSONObject().apply {
            cookies.forEach {
                putIgnoreException(it.key, it.value)
            }
        })

        json.putIgnoreException(ViewConfigurationKey, viewConfiguration.toJSONObject())
        return json
    }

    /**
     * No special contents such as file descriptors are written, so zero is returned.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * This write order must stay in step with createFromParcel. Adding, removing or reordering a
     * write without changing the reader misaligns every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with (parcel) {
            writeString(url)
            // A flag tells whether a sequence follows
            if (sequence == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(sequence)
            }
            writeInt(headers.size)
            headers.forEach {
                writeString(it.key)
                writeString(it.value)
            }
            writeInt(cookies.size)
            cookies.forEach {
                writeString(it.key)
                writeString(it.value)
            }
            viewConfiguration.writeToParcel(this, flags)
        }
    }
}
