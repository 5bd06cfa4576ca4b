/*
 * Follows logs from LogWrapper and Logger into the local stores and out to the endpoints that
 * PlatformServer and LogEndpoints record. setUp initializes the base wrapper, drains its reply,
 * and waits for the /crash-log/v2.0/log/target request, so each test starts after that startup
 * traffic. Some tests drive the repositories and Room DAOs directly on Dispatchers.IO inside
 * runBlocking. Sending happens in the background, so tests poll with UnityHost.await. An await
 * whose condition is always false works as a fixed pause before checking that nothing more was
 * posted.
 */
package com.fenvozo.unity

import com.fenvozo.base.log.LogRepository
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import com.fenvozo.base.log.model.LogPayload
import com.fenvozo.base.log.room.SdkLogDatabase
import com.fenvozo.base.sharedPrefrences.put
import com.fenvozo.host.UnityHost
import com.fenvozo.log.CommonLog
import com.fenvozo.log.LogRoomDatabase
import com.fenvozo.log.platform.PlatformLogRepository
import com.fenvozo.log.room.PlatformLogData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.LogEndpoints
import standin.PlatformServer
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class LogWrapperTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        UnityHost.setUp()
        UnityHost.call("BaseWrapper.initialize live init")
        UnityHost.replies(0)
        UnityHost.await { PlatformServer.received.any { it.path == "/crash-log/v2.0/log/target" } }
    }

    /**
     * Name of each traced entry, read from the trace's "log" object.
     */
    private fun traceNames() = LogEndpoints.traces.map { it.getJSONObject("log").getString("name") }
    /**
     * action_type of each platform log that has an action_info object. Custom actions are under
     * custom_action_info and are skipped here.
     */
    private fun platformLogTypes() = LogEndpoints.platformLogs.mapNotNull { it.optJSONObject("action_info")?.optString("action_type") }

    @Test
    fun addStoresSendsAndReplies() {
        // A fire count of 1, followed by a fresh initialize, lets a single stored log be sent. The
        // finally block removes the setting so other tests keep the default.
        PlatformServer.settings.put("minimum_log_fire_count", 1)
        UnityHost.call("BaseWrapper.initialize live init")
        // Reply 1 belongs to the second initialize, so the add's reply is index 2.
        UnityHost.replies(1)
        try {
            UnityHost.call("LogWrapper.add {\"name\":\"scene.start\",\"parameters\":{\"stage\":3}} id-1")
            val reply = JSONObject(UnityHost.replies(2).single().substringAfter("StoveSDK CallMessage "))
            assertEquals("id-1", reply.getString("identifier"))
            assertEquals(0, reply.getJSONObject("value").getJSONObject("result").getInt("errorCode"))
            // The event's parameters arrive under action_param, here stage 3, and app_id is filled
            // in as "sample-service".
            assertTrue(UnityHost.await { "scene.start" in platformLogTypes() })
            val sent = LogEndpoints.platformLogs.last { it.getJSONObject("action_info").getString("action_type") == "scene.start" }
            assertEquals(3, sent.getJSONObject("action_info").getJSONObject("action_param").getInt("stage"))
            assertEquals("sample-service", sent.getString("app_id"))
        } finally {
            PlatformServer.settings.remove("minimum_log_fire_count")
        }
    }

    @Test
    fun addOfNoLogEventIsTracedWithoutReply() {
        UnityHost.call("LogWrapper.add not-an-event id-2")
        // Text that is not a log event gets no reply within the one-second wait. The call is
        // traced instead, as the flush test checks.
        assertTrue(UnityHost.replies(1, timeoutMs = 1_000).isEmpty())
    }

    @Test
    fun flushPostsStoredLogsAndTraces() {
        UnityHost.call("LogWrapper.add {\"name\":\"shop.open\",\"isCustomAction\":true,\"category1\":\"ui\"} id-3")
        UnityHost.replies(1)
        UnityHost.call("LogWrapper.add not-an-event id-4")
        // One flush posts both the stored custom action and the pending traces, including the
        // trace left by the bad add.
        UnityHost.call("LogWrapper.flush")
        assertTrue(UnityHost.await { "LogWrapper.add" in traceNames() })
        val custom = LogEndpoints.platformLogs.last { it.optJSONObject("custom_action_info")?.optString("action_type") == "shop.open" }
        // category1 is sent as action_category1 under custom_action_info.
        assertEquals("ui", custom.getJSONObject("custom_action_info").getString("action_category1"))
        // Sent logs are removed: a second flush posts nothing.
        val posts = PlatformServer.received.size
        UnityHost.call("LogWrapper.flush")
        // A fixed one-second pause gives the second flush time to post anything before the count
        // is compared.
        UnityHost.await(1_000) { false }
        assertEquals(posts, PlatformServer.received.size)
    }

    @Test
    fun onlyTheFirstLaunchIsReportedAsFirst() = runBlocking {
        // Resetting this flag before each round lets makeDeviceInfoAsync run again. With
        // logInitCount cleared, the first round counts as a first launch and the second does not.
        val counted = CommonLog::class.java.getDeclaredField("initialized").apply { isAccessible = true }.get(null) as AtomicBoolean
        CommonLog.getSharedPreferences(context).edit().remove("logInitCount").commit()
        val firstExecute = withContext(Dispatchers.IO) {
            (1..2).map {
                counted.set(false)
                CommonLog.makeDeviceInfoAsync(context) {}
                CommonLog.makeCommonLog(context).getString("is_first_execute")
            }
        }
        assertEquals(listOf("1", "0"), firstExecute)
    }

    @Test
    fun sendLogGoesOnAfterASendThatThrew() = runBlocking {
        val repository = PlatformLogRepository(context)
        val dao = LogRoomDatabase.getDatabase(context).logDao()
        withContext(Dispatchers.IO) {
            // A stored log that this app cannot read makes the send throw.
            dao.insert(PlatformLogData(0, "not-encrypted"))
            assertTrue(runCatching { repository.sendLog(context) }.isFailure)
            // Deletes the rows the failed send left behind. The next save and send must still
            // reach the server, showing the repository did not stay stuck.
            dao.delete(dao.getLogData(50))
            repository.saveLog(context, "{\"action_info\":{\"action_type\":\"after.throw\"}}")
            repository.sendLog(context)
        }
        assertTrue("after.throw" in platformLogTypes())
    }

    @Test
    fun getSDKVersionsReadsTheStoredVersions() {
        assertEquals("{}", UnityHost.call("LogWrapper.getSDKVersions"))
        CommonLog.getSharedPreferences(context).put(context, "version_android", "{\"stove_sdk\":{\"base\":\"2.8.3\"}}")
        assertEquals("{\"base\":\"2.8.3\"}", UnityHost.call("LogWrapper.getSDKVersions"))
    }

    @Test
    fun tracesAreKeptOnlyWhileThePolicyWantsThem() = runBlocking {
        // Policy changes take effect through updatePolicy. The trace made while traces were
        // unwanted is not kept, so the later flush sends only "policy.on".
        LogEndpoints.tracesWanted = false
        Logger.updatePolicy()
        Logger.trace(LogLevel.INFO, "policy.off")
        LogEndpoints.tracesWanted = true
        Logger.updatePolicy()
        Logger.trace(LogLevel.INFO, "policy.on")
        UnityHost.call("LogWrapper.flush")
        assertTrue(UnityHost.await { "policy.on" in traceNames() })
        assertFalse("policy.off" in traceNames())
    }

    @Test
    fun repositoryKeepsAtMostAHundredAndSendsInBatches() = runBlocking {
        val repository = LogRepository(context)
        val dao = SdkLogDatabase.getInstance(context).sdkLogDao()
        // Empties the SDK log table by sending batch after batch, so the counts below start from
        // zero.
        withContext(Dispatchers.IO) { while (dao.getLogCount() > 0) repository.sendLog() }
        // saveLog returns false for the first 49 entries and true once the 50th is stored.
        repeat(49) { assertFalse(repository.saveLog(LogPayload(LogLevel.INFO, "batch.$it", null, null, null))) }
        assertTrue(repository.saveLog(LogPayload(LogLevel.INFO, "batch.49", null, null, null)))
        repeat(60) { repository.saveLog(LogPayload(LogLevel.INFO, "over.$it", null, null, null)) }
        // 110 saves leave 100 rows, so the table is capped at 100.
        assertEquals(100, withContext(Dispatchers.IO) { dao.getLogCount() })
        val posts = PlatformServer.received.count { it.path == "/crash-log/v2.0/log" }
        repository.sendLog()
        repository.sendLog()
        val batches = PlatformServer.received.filter { it.path == "/crash-log/v2.0/log" }.drop(posts)
        // Each send posts one batch of 50 entries, one per body line, and two sends empty the
        // table.
        assertEquals(listOf(50, 50), batches.map { it.body.lines().size })
        assertEquals(0, withContext(Dispatchers.IO) { dao.getLogCount() })
    }
}
