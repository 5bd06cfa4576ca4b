/*
 * Runs BaseWrapper through UnityHost the way Unity would, sending command lines of the form
 * "Wrapper.method args". Each test checks the JSON replies that come back and the requests that
 * PlatformServer records. Every test starts from UnityHost.setUp. initialize reads the single
 * reply at index 0, so it relies on setUp leaving no earlier messages. Tests that change
 * PlatformServer routes or the build configuration put them back afterwards, because that state
 * outlives a single test.
 */
package com.fenvozo.unity

import com.fenvozo.base.network.HttpMethod
import com.fenvozo.base.network.Request
import com.fenvozo.host.UnityHost
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.PlatformServer
import standin.Reply

@RunWith(RobolectricTestRunner::class)
class BaseWrapperTest {
    @Before
    fun setUp() = UnityHost.setUp()

    /**
     * Cuts off the "StoveSDK CallMessage " prefix so that the rest parses as one JSON object with
     * "identifier" and "value" fields.
     */
    private fun initialize(identifier: String): JSONObject {
        UnityHost.call("BaseWrapper.initialize live $identifier")
        val reply = UnityHost.replies(0).single()
        return JSONObject(reply.substringAfter("StoveSDK CallMessage "))
    }

    @Test
    fun getVersion() = assertEquals("2.8.3", BaseWrapper.getVersion())

    @Test
    fun initializeStoresTheServersConstants() {
        val reply = initialize("id-1")
        assertEquals("id-1", reply.getString("identifier"))
        assertEquals(0, reply.getJSONObject("value").getJSONObject("result").getInt("errorCode"))
        assertEquals(PlatformServer.url, UnityHost.call("BaseWrapper.get gateway_url"))
        // An unknown key reads back as an empty string.
        assertEquals("", UnityHost.call("BaseWrapper.get no_such_key"))
        // When a trailing argument is given, here true, an unknown key returns that argument.
        assertEquals(true, UnityHost.call("BaseWrapper.get no_such_flag true"))
    }

    @Test
    fun initializeRepliesWithTheServersError() {
        // removeAt(0) in the finally block takes this route off again, so it assumes the route
        // sits first in the list and later tests get the normal reply.
        PlatformServer.route("GET", "/constants") { Reply(503, "{}") }
        try {
            val result = initialize("id-2").getJSONObject("value").getJSONObject("result")
            assertEquals("com.fenvozo.server", result.getString("domain"))
            assertEquals(503, result.getInt("errorCode"))
        } finally {
            PlatformServer.routes.removeAt(0)
        }
    }

    @Test
    fun setBuildConfigurationKeepsTheLastKnownName() {
        BaseWrapper.setBuildConfiguration("sandbox")
        // The unknown name is ignored, so the constants request still carries "sandbox". The last
        // line restores "live" for the tests that follow.
        BaseWrapper.setBuildConfiguration("no-such-configuration")
        initialize("id-3")
        assertEquals("sandbox", PlatformServer.received.last { it.path == "/constants" }.query["configuration"])
        BaseWrapper.setBuildConfiguration("live")
    }

    @Test
    fun equalRequestsAreOneKey() {
        val request = { Request("${PlatformServer.url}/a", HttpMethod.POST, "b=1".toByteArray()).setModule("Base") }
        // Two requests built from equal URL, method, body and module make one set entry, so they
        // count as equal keys.
        assertEquals(1, setOf(request(), request()).size)
    }

    @Test
    fun setLanguageIgnoresAnUnknownOrdinal() {
        BaseWrapper.setLanguage(2)
        // Ordinal 99 changes nothing: the language stays 2 and no message reaches Unity.
        BaseWrapper.setLanguage(99)
        assertEquals(2, BaseWrapper.getLanguage())
        assertEquals(0, UnityPlayer.messages.size)
    }
}
