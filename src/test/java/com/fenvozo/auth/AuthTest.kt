/*
 * Drives Auth, AccessToken, user linking, Operation and TermsOfService through whole flows under
 * Robolectric, against the accounts and settings held by AuthEndpoints and PlatformServer. Every
 * asynchronous call goes through wait, which runs the looper until the callback has delivered a
 * value. setUp resets the host and AuthEndpoints, marks the app's environment LIVE in the manifest
 * metadata, logs out and requires initialize to succeed. Accounts come from register, which
 * fetches the sign-up terms and agrees only the required ones before Auth.register. Tests then
 * change an account's state in AuthEndpoints and check the error code and userInfo of the next
 * call.
 */
package com.fenvozo.auth

import android.app.Activity
import com.fenvozo.auth.operation.Operation
import com.fenvozo.auth.termsofservice.TermsOfService
import com.fenvozo.auth.termsofservice.TermsOfServiceData
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.result.Result
import com.fenvozo.host.UnityHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import standin.AuthEndpoints
import standin.PlatformServer
import java.util.concurrent.atomic.AtomicReference

/** A provider whose login gives the user_id it was made with. */
class TestProvider(override val providerType: Int, userId: String) : Provider {
    /**
     * The code is built from the type, so TestProvider(3, …) has the code P3.
     */
    override val providerCode = "P$providerType"
    /**
     * A var so that a test can add entries such as Captcha-Token before a login;
     * captchaKeyLetsTheLoginThrough expects that key to be gone from the map after a successful
     * login.
     */
    override var map = mapOf("user_id" to userId)
    /**
     * Answers at once with success and the current map, so the provider step opens no screen and
     * makes no request.
     */
    override fun login(activity: Activity, listener: (Result, Map<String, String>) -> Unit) = listener(Result.successResult, map)
}

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    /**
     * A getter, so each use sees whichever screen UnityHost holds at that moment rather than one
     * captured when the test object was built.
     */
    private val activity get() = UnityHost.screen
    private val context get() = activity.applicationContext

    /** Starts a call and runs the looper until its callback has a value. */
    private fun <T> wait(start: ((T) -> Unit) -> Unit): T {
        // Null here means no answer yet, so a callback that delivers null itself is never seen and
        // the await below fails.
        val value = AtomicReference<T>()
        start { value.set(it) }
        // UnityHost.await keeps the looper running until the check holds; a false return means the
        // callback never came, and the test fails here.
        assertTrue(UnityHost.await { value.get() != null })
        return value.get()
    }

    private fun initialize(): Result {
        // The flag is cleared so that repeated calls in one test, as in
        // initializeNeedsItsConfiguration, each go through initialization again and can give
        // different results.
        Auth.isInitialized = false
        return wait { done -> Auth.initialize(activity) { done(it) } }
    }

    /**
     * Pairs the result with the token and drops the callback's third argument.
     */
    private fun login(provider: Provider) = wait { done -> Auth.login(activity, provider) { r, token, _ -> done(r to token) } }

    private fun register(provider: Provider): Pair<Result, AccessToken?> {
        // The sign-up terms are fetched first because Auth.register takes the list together with
        // its agreement marks.
        val terms = wait { done -> TermsOfService.fetchForRegister(context) { _, list -> done(list) } }
        // Only required terms are marked agreed; optional ones keep whatever isAgreed the fetch
        // gave them.
        terms.filter { it.isRequired }.forEach { it.isAgreed = true }
        return wait { done -> Auth.register(activity, provider, terms) { r, token, _ -> done(r to token) } }
    }

    @Before
    fun setUp() {
        UnityHost.setUp()
        // Writes the environment key into the app's manifest metadata through the package manager
        // shadow, where initialize reads it; initializeNeedsItsConfiguration removes it to provoke
        // the configuration error.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!.metaData
            .putString("com.fenvozo.environment", "LIVE")
        AuthEndpoints.reset()
        // Logging out first drops any token saved by an earlier test, so initialize has no stored
        // session to restore.
        Auth.logout(context)
        assertTrue(initialize().isSuccessful)
    }

    @Test
    fun initializeRestoresTheStoredToken() {
        // register signs the session in; logging out and then saving the token by hand leaves only
        // the stored copy for initialize to pick up.
        val token = register(GuestProvider()).second!!
        Auth.logout(context)
        token.saveAtStorage(context)
        assertTrue(initialize().isSuccessful)
        // The zone is the LIVE environment from setUp, in lower case.
        assertEquals("live", Auth.zone)
        assertEquals(token.token, Auth.accessToken?.token)
    }

    @Test
    fun initializeNeedsItsConfiguration() {
        // An empty client_id in the server settings makes initialize give 30001; finally restores
        // the usual value so the metadata check below and later tests are not affected.
        PlatformServer.settings.put("client_id", "")
        try {
            assertEquals(30001, initialize().errorCode)
        } finally {
            PlatformServer.settings.put("client_id", "sample-client")
        }
        // With the environment key missing from the metadata, initialize gives the same 30001, so
        // both missing pieces count as one configuration error.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!.metaData
            .remove("com.fenvozo.environment")
        assertEquals(30001, initialize().errorCode)
    }

    @Test
    fun initializeStopsForMaintenanceAndRequiredUpdates() {
        // The maintenance setting yields 30003; it is removed in finally so the update check that
        // follows runs without it.
        PlatformServer.settings.put("maintenance", """{"is_maintenance":true}""")
        try {
            assertEquals(30003, initialize().errorCode)
        } finally {
            PlatformServer.settings.remove("maintenance")
        }
        // With app_update naming a required version, initialize gives 30004 and hands the setting
        // back as a JSON string under update_config in userInfo.
        PlatformServer.settings.put("app_update", """{"required_version":"99.0"}""")
        try {
            val result = initialize()
            assertEquals(30004, result.errorCode)
            assertEquals("99.0", JSONObject(result.userInfo!!["update_config"]!!).getString("required_version"))
        } finally {
            PlatformServer.settings.remove("app_update")
        }
    }

    @Test
    fun guestRegistersAndLogsInAgain() {
        val token = register(GuestProvider()).second!!
        assertTrue(token.user.isGuest)
        Auth.logout(context)
        // A new GuestProvider finds the same guest again: the member number matches the registered
        // one, and the new token becomes Auth's current one.
        val (result, again) = login(GuestProvider())
        assertTrue(result.isSuccessful)
        assertEquals(token.user.memberNumber, again!!.user.memberNumber)
        assertEquals(again.token, Auth.accessToken?.token)
    }

    @Test
    fun memberRegistersWithTermsAndAgainAsSignIn() {
        // AuthEndpoints.members keys accounts as type:user_id, so this account is stored as
        // 3:tw-1.
        val (result, token) = register(TestProvider(3, "tw-1"))
        assertTrue(result.isSuccessful)
        assertTrue("3:tw-1" in AuthEndpoints.members.keys)
        // A second registration of the same account also succeeds and leaves the session on the
        // same member, so register acts as a sign-in for an account that already exists.
        assertTrue(register(TestProvider(3, "tw-1")).first.isSuccessful)
        assertEquals(token!!.user.memberNumber, Auth.accessToken!!.user.memberNumber)
    }

    @Test
    fun loginOfAnUnknownAccountIsAServerError() {
        // An account that nobody registered gives server error 45006 and no token.
        val (result, token) = login(TestProvider(3, "nobody"))
        assertTrue(result.isServerError)
        assertEquals(45006, result.errorCode)
        assertNull(token)
    }

    @Test
    fun guestLinksAMemberThenAChannel() {
        register(GuestProvider())
        val user = Auth.accessToken!!.user
        // Linking a member provider to a guest reports the status signup and turns the user into a
        // non-guest.
        val signup = wait { done -> user.link(activity, TestProvider(3, "tw-2")) { r, _, status -> done(r to status) } }
        assertTrue(signup.first.isSuccessful)
        assertEquals("signup", signup.second)
        assertFalse(Auth.accessToken!!.user.isGuest)
        // This link passes an empty list as the third argument, and its status comes back null
        // instead of signup.
        val channel = wait { done -> Auth.accessToken!!.user.link(activity, TestProvider(6, "nv-2"), listOf()) { r, _, status -> done(r to status) } }
        assertTrue(channel.first.isSuccessful)
        assertNull(channel.second)
        // Provider types are kept in link order: the guest's 0, then 3, then 6.
        assertEquals(listOf(0, 3, 6), Auth.accessToken!!.user.providerUsers.map { it.type })
        // Each link signs the session in anew; the stored copy follows.
        assertEquals(Auth.accessToken!!.token, AccessToken.getAccessTokenFromStorage(context)!!.token)
        // Unlinking the channel removes type 6 only.
        assertTrue(wait { done -> Auth.accessToken!!.user.unlinkGameChannel(context, TestProvider(6, "nv-2")) { done(it) } }.isSuccessful)
        assertEquals(listOf(0, 3), Auth.accessToken!!.user.providerUsers.map { it.type })
        // Linking the account that is already linked gives 45000.
        val taken = wait { done -> Auth.accessToken!!.user.link(activity, TestProvider(3, "tw-2")) { r, _, _ -> done(r) } }
        assertEquals(45000, taken.errorCode)
    }

    @Test
    fun operationFetchRefreshesInBothModes() {
        register(TestProvider(3, "tw-3"))
        // fetch must succeed with Constants.enableGUID on and off; the loop leaves it false for
        // the sanctioned check below.
        for (guid in listOf(true, false)) {
            Constants.enableGUID = guid
            assertTrue(wait { done -> Operation.fetch(context) { done(it) } }.isSuccessful)
        }
        // With the account sanctioned, fetch gives 43104 and a restrict JSON in userInfo whose
        // message starts with restricted.
        AuthEndpoints.account(3, "tw-3")!!.state = "sanctioned"
        val result = wait { done -> Operation.fetch(context) { done(it) } }
        assertEquals(43104, result.errorCode)
        assertTrue(JSONObject(result.userInfo!!["restrict"]!!).getString("message").startsWith("restricted"))
    }

    @Test
    fun sanctionedLoginCarriesTheRestriction() {
        register(TestProvider(3, "tw-4"))
        AuthEndpoints.account(3, "tw-4")!!.state = "sanctioned"
        val restrict = JSONObject(login(TestProvider(3, "tw-4")).first.userInfo!!["restrict"]!!)
        // The message is restricted followed by the banCd value of the same JSON in parentheses.
        assertEquals("restricted (${restrict.getString("banCd")})", restrict.getString("message"))
    }

    @Test
    fun withdrawDeletesTheAccountAndSession() {
        register(TestProvider(3, "tw-5"))
        // Withdrawal clears Auth's token and deletes the server account, so the next login gives
        // the same 45006 as an unknown account.
        assertTrue(wait { done -> Auth.withdraw(context) { done(it) } }.isSuccessful)
        assertNull(Auth.accessToken)
        assertEquals(45006, login(TestProvider(3, "tw-5")).first.errorCode)
    }

    @Test
    fun gameWithdrawalIsCheckedAndCanceled() {
        register(TestProvider(3, "tw-6"))
        // Setting gameWithdrawAt makes checkGameWithdraw give 406710 with that value as a string
        // in withdraw_dt; after cancelGameWithdraw the check succeeds.
        AuthEndpoints.account(3, "tw-6")!!.gameWithdrawAt = 1700000000000
        val check = wait { done -> Auth.checkGameWithdraw(context) { done(it) } }
        assertEquals(406710, check.errorCode)
        assertEquals("1700000000000", check.userInfo!!["withdraw_dt"])
        assertTrue(wait { done -> Auth.cancelGameWithdraw(context) { done(it) } }.isSuccessful)
        assertTrue(wait { done -> Auth.checkGameWithdraw(context) { done(it) } }.isSuccessful)
    }

    @Test
    fun dormantAccountWakesUp() {
        register(TestProvider(3, "tw-7"))
        AuthEndpoints.account(3, "tw-7")!!.state = "dormant"
        // A dormant account's login gives 44000, and its userInfo carries the member_no and
        // access_token that wakeup takes; after the wakeup the same login succeeds.
        val info = login(TestProvider(3, "tw-7")).first.also { assertEquals(44000, it.errorCode) }.userInfo!!
        assertTrue(wait { done -> Auth.wakeup(context, info["member_no"]!!.toLong(), info["access_token"]!!) { done(it) } }.isSuccessful)
        assertTrue(login(TestProvider(3, "tw-7")).first.isSuccessful)
    }

    @Test
    fun unregistrationIsCanceled() {
        register(TestProvider(3, "tw-8"))
        AuthEndpoints.account(3, "tw-8")!!.state = "unregistering"
        // An account being unregistered gives 44001 with withdrawal_dt and an access_token, and
        // cancelUnregister takes that token to restore the account.
        val info = login(TestProvider(3, "tw-8")).first.also { assertEquals(44001, it.errorCode) }.userInfo!!
        assertEquals("2025-01-08", info["withdrawal_dt"])
        assertTrue(wait { done -> Auth.cancelUnregister(context, info["access_token"]!!) { done(it) } }.isSuccessful)
        assertTrue(login(TestProvider(3, "tw-8")).first.isSuccessful)
    }

    @Test
    fun captchaKeyLetsTheLoginThrough() {
        val provider = TestProvider(3, "tw-9")
        register(provider)
        AuthEndpoints.captchaRequired = true
        // With a captcha required, login gives 49700 until the provider's map carries a
        // Captcha-Token.
        assertEquals(49700, login(provider).first.errorCode)
        wait { done -> Auth.fetchCaptcha { _, key, _ -> done(key!!) } }
        // The key from fetchCaptcha is replaced by reloadCaptcha, and only the reloaded key is put
        // in the map.
        val key = wait { done -> Auth.reloadCaptcha { _, key, _ -> done(key!!) } }
        provider.map += "Captcha-Token" to key
        assertTrue(login(provider).first.isSuccessful)
        assertFalse("Captcha-Token" in provider.map)
    }

    @Test
    fun captchaKeyGoesWithTheGuestRegistration() {
        val key = wait { done -> Auth.fetchCaptcha { _, key, _ -> done(key!!) } }
        assertTrue(register(GuestProvider().apply { map += "Captcha-Token" to key }).first.isSuccessful)
        // The fetched key must reach the guest sign-up request as a captcha-token header, read
        // from the last request PlatformServer recorded for that path.
        assertEquals(key, PlatformServer.received.last { it.path == "/sign/v2.0/game/user" }.headers["captcha-token"])
    }

    @Test
    fun signInReplyWithARegisteredDeviceIsVerifiedAndItsTokensAreNotLogged() {
        val reply = JSONObject("""{"access_token":"secret-a","expires_in":"1","refresh_token":"secret-r","user":{"user_id":"1"},""" +
            """"member":{"person_verify_yn":"N","country_cd":"KR"},"device_policy":{"device_regist_yn":"Y"}}""")
        // MegaGateway.convert turns a sign-in reply whose device_regist_yn is Y into a user with
        // verifiedDevice true; the tokens contain the word secret so that the log check below can
        // spot them.
        assertTrue(MegaGateway.convert(reply).getJSONObject("user").getBoolean("verifiedDevice"))
        assertTrue(ShadowLog.getLogs().none { "secret" in it.msg })
    }

    @Test
    fun termsNotYetAgreedAreFetchedAndAgreed() {
        register(TestProvider(3, "tw-10"))
        val open = wait { done -> TermsOfService.fetchTermsOfUse(context) { _, list -> done(list) } }
        // Terms left unagreed at registration, here sequences 3 and 12, are what fetchTermsOfUse
        // returns.
        assertEquals(listOf(3, 12), open.map(TermsOfServiceData::sequence))
        open.forEach { it.isAgreed = true }
        assertTrue(wait { done -> TermsOfService.agree(open) { done(it) } }.isSuccessful)
        // Once they are agreed, nothing is left to fetch.
        assertEquals(listOf<Int>(), wait { done -> TermsOfService.fetchTermsOfUse(context) { _, list -> done(list) } }.map { it.sequence })
    }
}
