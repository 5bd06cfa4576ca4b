/*
 * Exercises PushWrapper and the push services with an access token "t-push" for member 7, world w1
 * and character 3 stored in setUp. Registrations in PushEndpoints are keyed by that token, and
 * agreements by the bearer string. setUp initializes the base wrapper and clears
 * UnityPlayer.messages so reply indexes start at zero. The reply helper counts messages before a
 * call and returns the value of the first later reply, or null after three seconds. Incoming
 * pushes are simulated by starting PushMessagingService with a MESSAGING_EVENT intent, and they
 * reach the game through the delegate as NotifyMessage.
 */
package com.fenvozo.unity

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.fenvozo.auth.AccessToken
import com.fenvozo.auth.Auth
import com.fenvozo.host.UnityHost
import com.fenvozo.push.firebase.PushEvent
import com.fenvozo.push.firebase.PushMessagingService
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.LogEndpoints
import standin.PlatformServer
import standin.PushEndpoints

@RunWith(RobolectricTestRunner::class)
class PushWrapperTest {
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Agreements are stored under this string, which matches the token set in setUp.
     */
    private val bearer = "bearer t-push"

    @Before
    fun setUp() {
        UnityHost.setUp()
        UnityHost.call("BaseWrapper.initialize live init")
        UnityHost.replies(0)
        UnityPlayer.messages.clear()
        Auth.setAccessToken(context, AccessToken(JSONObject("{\"token\":\"t-push\",\"user\":{\"memberNumber\":7,\"gameProfile\":{\"world\":\"w1\",\"characterNumber\":3}}}")), false)
    }

    /** The value of the reply to a call, or null when there is none. */
    private fun reply(line: String?, message: String = "CallMessage"): JSONObject? {
        val since = UnityPlayer.messages.size
        // A null line skips the call and only waits for a message posted since, which is how
        // delegate pushes are read.
        line?.let { UnityHost.call(it) }
        // The prefix chooses the kind of message to parse: "CallMessage" for call replies,
        // "NotifyMessage" for pushes sent to the delegate.
        return UnityHost.replies(since, timeoutMs = 3_000).firstOrNull()?.let { JSONObject(it.substringAfter("$message ")).getJSONObject("value") }
    }

    private fun token() = reply("PushWrapper.fetchToken id-t")!!.getString("token")

    private fun recipientPuts() = PlatformServer.received.count { it.method == "PUT" && it.path.endsWith("/recipients") }

    @Test
    fun getVersion() = assertEquals("2.8.1", UnityHost.call("PushWrapper.getVersion"))

    @Test
    fun fetchTokenGivesTheDeviceToken() {
        val value = reply("PushWrapper.fetchToken id-1")!!
        assertEquals(0, value.getJSONObject("result").getInt("errorCode"))
        // A second fetch returns the same token as the first.
        assertEquals(token(), value.getString("token"))
    }

    @Test
    fun registerPushRegistersOnceADay() {
        val token = token()
        assertEquals(0, reply("PushWrapper.registerPush $token id-2")!!.getJSONObject("result").getInt("errorCode"))
        val record = PushEndpoints.recipients["t-push"]!!
        // The record stores push type "F", the game profile's world as server_id and its character
        // number as nickname_no.
        assertEquals(listOf(token, "F", "w1", 3L), listOf(record.get("push_token"), record.get("push_type"), record.get("server_id"), record.getLong("nickname_no")))
        val puts = recipientPuts()
        assertEquals(0, reply("PushWrapper.registerPush $token id-3")!!.getJSONObject("result").getInt("errorCode"))
        // A second registration on the same day still replies 0 but sends no further PUT, so the
        // count stays the same.
        assertEquals(puts, recipientPuts())
    }

    @Test
    fun logoutRemovesTheRegistration() {
        val token = token()
        reply("PushWrapper.registerPush $token id-4")
        Auth.logout(context)
        // Removal happens in the background after logout, so the test polls until no record holds
        // the token.
        assertTrue(UnityHost.await { PushEndpoints.recipients.values.none { it.optString("push_token") == token } })
    }

    @Test
    fun fetchPushSettingsReadsTheAgreement() {
        PushEndpoints.agreements[bearer] = mutableMapOf("PUSH" to "Y", "NIGHTPUSH" to "N")
        val settings = reply("PushWrapper.fetchPushSettings id-5")!!.getJSONObject("pushSettings")
        // "Y" and "N" map to true and false: PUSH to enabledDay, NIGHTPUSH to enabledNight.
        assertEquals("{\"enabledDay\":true,\"enabledNight\":false}", settings.toString())
    }

    @Test
    fun updatePushSettingsSendsOnlyTheGivenValues() {
        PushEndpoints.agreements[bearer] = mutableMapOf("PUSH" to "Y")
        val settings = reply("PushWrapper.updatePushSettings {\"enabledNight\":true} id-6")!!.getJSONObject("pushSettings")
        assertEquals("{\"enabledDay\":true,\"enabledNight\":true}", settings.toString())
        // Only enabledNight was given, so only NIGHTPUSH is written and PUSH keeps its "Y".
        assertEquals(mapOf("PUSH" to "Y", "NIGHTPUSH" to "Y"), PushEndpoints.agreements[bearer])
        // An argument that is not settings JSON gets no reply at all.
        assertEquals(null, reply("PushWrapper.updatePushSettings not-settings id-7"))
    }

    @Test
    fun aValueThatIsNoEscapeIsDeliveredEmpty() {
        UnityHost.call("PushWrapper.setMessageDelegate id-9")
        // "50% off" cannot be decoded as a percent escape, so M arrives empty. "Hello%20there" in
        // the next test decodes to "Hello there".
        val message = Intent("com.google.firebase.MESSAGING_EVENT").putExtra("pid", "p-2").putExtra("M", "50% off")
        Robolectric.buildService(PushMessagingService::class.java, message).create().startCommand(0, 1)
        assertEquals("", reply(null, "NotifyMessage")!!.getJSONObject("message").getString("M"))
    }

    @Test
    fun receivedMessageIsNotifiedAndItsDismissLogged() {
        val packages = shadowOf(context.packageManager)
        // Turns on the manifest flag for foreground notifications, so the message also posts a
        // notification while the app is running.
        packages.getInternalMutablePackageInfo(context.packageName).applicationInfo!!.metaData
            .putBoolean("com.fenvozo.push.foreground_notification_enabled", true)
        // The game's launcher, which a tap on the notification opens
        val launcher = ComponentName(context, Activity::class.java)
        packages.addActivityIfNotPresent(launcher)
        packages.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        UnityHost.call("PushWrapper.setMessageDelegate id-8")
        val message = Intent("com.google.firebase.MESSAGING_EVENT").putExtra("pid", "p-1").putExtra("T", "Title").putExtra("M", "Hello%20there")
        Robolectric.buildService(PushMessagingService::class.java, message).create().startCommand(0, 1)
        assertEquals("Hello there", reply(null, "NotifyMessage")!!.getJSONObject("message").getString("M"))
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        assertTrue(UnityHost.await { notifications.allNotifications.isNotEmpty() })
        val notification = notifications.allNotifications.single()
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE))
        // Starting PushEvent with the notification's delete intent acts as the user dismissing it.
        // The pause and flush then let the Push.dismiss log go out.
        Robolectric.buildService(PushEvent::class.java, shadowOf(notification.deleteIntent).savedIntent).create().startCommand(0, 2)
        UnityHost.await(1_000) { false }
        UnityHost.call("LogWrapper.flush")
        assertTrue(UnityHost.await { LogEndpoints.platformLogs.any { it.optJSONObject("action_info")?.optString("action_type") == "Push.dismiss" } })
    }
}
