/*
 * Checks AuthUIWrapper's bridge calls, from version and provider list through login, terms,
 * registration, linking and account switching to result handling. Each test runs UnityHost lines
 * and parses the last CallMessage reply sent to UnityPlayer. setUp initializes with live settings
 * and clears earlier messages. signUpAsGuest registers a guest through the terms screen, and login
 * picks the guest from a list that holds only GuestProvider. LinkTestProvider answers at once with
 * a fixed account, so the link tests need no sign-in page.
 */
package com.fenvozo.unity

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvozo.auth.Auth
import com.fenvozo.auth.Provider
import com.fenvozo.auth.ui.AuthUIActivity
import com.fenvozo.auth.ui.R
import com.fenvozo.base.result.Result
import com.fenvozo.host.UnityHost
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.AuthEndpoints

/** A provider whose login gives a fixed account, to link to. */
class LinkTestProvider : Provider {
    override val providerType = 3
    override val providerCode = "TW"
    override var map = mapOf("user_id" to "tw-1")
    override fun login(activity: Activity, listener: (Result, Map<String, String>) -> Unit) = listener(Result.successResult, map)
}

@RunWith(RobolectricTestRunner::class)
class AuthUIWrapperTest {
    private val guest = "com.fenvozo.auth.GuestProvider"

    @Before
    fun setUp() {
        UnityHost.setUp()
        AuthEndpoints.reset()
        Auth.logout(UnityHost.screen)
        UnityHost.run("BaseWrapper.initialize live init")
        // Drops the initialize reply so that each test sees only its own messages.
        UnityPlayer.messages.clear()
    }

    /** Runs the lines (a call, then the user's actions) and gives the value of the call's reply, or null. */
    private fun reply(vararg lines: String): JSONObject? {
        val since = UnityPlayer.messages.size
        lines.forEach { UnityHost.run(it) }
        // Only the last message after the lines counts; no new message gives null, which tests use
        // to show that a call was ignored.
        return UnityPlayer.messages.drop(since).lastOrNull()?.let { JSONObject(it.substringAfter("CallMessage ")).getJSONObject("value") }
    }

    private fun <T : View> view(id: Int): T = UnityHost.screen.findViewById<T>(id)!!

    private fun JSONObject.result() = getJSONObject("result")

    private fun signUpAsGuest() = reply("AuthUIWrapper.agreeForRegisterProvider $guest reg", "click agree_button")!!

    private fun login() = reply("AuthUIWrapper.setProviders '[\"$guest\"]'", "AuthUIWrapper.login in", "click main")!!

    @Test
    fun getVersion() = assertEquals("2.8.3", UnityHost.call("AuthUIWrapper.getVersion"))

    @Test
    fun setProvidersKeepsTheClassesThatLoad() {
        // A class name that does not load is dropped, so the list keeps only the TwitterProvider
        // entry.
        UnityHost.run("AuthUIWrapper.setProviders '[\"com.fenvozo.auth.twitter.TwitterProvider\", \"no.such.Class\"]'")
        UnityHost.run("AuthUIWrapper.login in")
        val list = view<RecyclerView>(R.id.list_view)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("Sign in with X (Twitter)", list.getChildAt(0).findViewById<TextView>(R.id.provider_name)!!.text)
    }

    @Test
    fun loginWithThePickedProviderOrCancel() {
        signUpAsGuest()
        val value = login()
        assertEquals(0, value.result().getInt("errorCode"))
        assertEquals(Auth.accessToken!!.token, value.getJSONObject("accessToken").getString("token"))
        // Closing the list instead of picking a provider replies canceled.
        assertEquals("com.fenvozo.canceled", reply("AuthUIWrapper.login again", "click close_button")!!.result().getString("domain"))
    }

    @Test
    fun agreeSendsTheChoices() {
        signUpAsGuest()
        UnityHost.run("AuthUIWrapper.agree terms")
        // The guest registered with only the required terms agreed, so agree lists the two still
        // open ones.
        assertEquals(2, view<LinearLayout>(R.id.terms_list).childCount)
        view<LinearLayout>(R.id.terms_list).getChildAt(0).performClick()
        val value = reply("click agree_button")!!
        assertEquals(0, value.result().getInt("errorCode"))
        assertEquals(true, value.getJSONArray("termsOfServiceDataList").getJSONObject(0).getBoolean("isAgreed"))
        // Clicking the first row agrees sequence 3, and AuthEndpoints records it but not 12.
        assertTrue(3 in AuthEndpoints.accounts.single().agreedTerms)
        assertFalse(12 in AuthEndpoints.accounts.single().agreedTerms)
    }

    @Test
    fun agreeForRegisterGivesTheChoices() {
        val list = reply("AuthUIWrapper.agreeForRegister terms", "click agree_button")!!.getJSONArray("termsOfServiceDataList")
        assertEquals(5, list.length())
        // With no row clicked, the reply marks which of the five terms the screen had agreed, and
        // no account is made, because agreeForRegister only collects the choices.
        assertEquals(listOf(true, true, false, true, false), (0 until 5).map { list.getJSONObject(it).getBoolean("isAgreed") })
        assertTrue(AuthEndpoints.accounts.isEmpty())
    }

    @Test
    fun agreeForRegisterProviderRegisters() {
        assertEquals(0, signUpAsGuest().result().getInt("errorCode"))
        // Registering through the terms screen stores the agreed sequences 1, 2 and 11.
        assertEquals(setOf(1, 2, 11), AuthEndpoints.accounts.single().agreedTerms)
        // An unknown provider class gets no reply at all.
        assertEquals(null, reply("AuthUIWrapper.agreeForRegisterProvider no.such.Class none"))
    }

    @Test
    fun linkAddsThePickedProvider() {
        // Linking without a session fails with 30002.
        assertEquals(30002, reply("AuthUIWrapper.link link")!!.result().getInt("errorCode"))
        signUpAsGuest()
        login()
        UnityHost.run("AuthUIWrapper.setProviders '[\"${LinkTestProvider::class.java.name}\"]'")
        assertEquals(0, reply("AuthUIWrapper.link link", "click main")!!.result().getInt("errorCode"))
        assertTrue(AuthEndpoints.account(3, "tw-1") != null)
    }

    @Test
    fun guestSignedUpAfterAnUnregisteredLoginLogsInFromTheSameList() {
        // Logging in before any account exists gives 45006; after the guest signs up, both login
        // and switchAccount succeed from the same provider list.
        assertEquals(45006, login().result().getInt("errorCode"))
        assertEquals(0, signUpAsGuest().result().getInt("errorCode"))
        assertEquals(0, reply("AuthUIWrapper.login again", "click main")!!.result().getInt("errorCode"))
        assertEquals(0, reply("AuthUIWrapper.switchAccount once-more", "click main")!!.result().getInt("errorCode"))
    }

    @Test
    fun switchAccountSignsInAgain() {
        signUpAsGuest()
        login()
        val token = Auth.accessToken!!.token
        assertEquals(0, reply("AuthUIWrapper.switchAccount switch", "click main")!!.result().getInt("errorCode"))
        // switchAccount signs in again and gets a new token.
        assertFalse(token == Auth.accessToken!!.token)
    }

    @Test
    fun handleResultShowsTheDialogAndGivesTheResult() {
        val update = Result("com.fenvozo.auth", 30004, "AppUpdateError", mapOf("update_config" to "{\"current_version\":\"1.0\",\"latest_version\":\"2.0\"}"))
        UnityHost.run("AuthUIWrapper.handleResult '${update.toJSONObject()}' update")
        // An update result opens AuthUIActivity and shows the latest version from update_config.
        assertTrue(UnityHost.screen is AuthUIActivity)
        assertEquals("Latest version: 2.0", view<TextView>(R.id.latest_version).text)
        // Pressing update replies with the same 30004 result.
        assertEquals(30004, reply("click update_button")!!.result().getInt("errorCode"))
        val maintenance = Result("com.fenvozo.auth", 30003, "MaintenanceError", mapOf("maintenance_config" to "{\"message\":\"Back soon\"}"))
        UnityHost.run("AuthUIWrapper.handleResult '${maintenance.toJSONObject()}' maintenance")
        // A maintenance result shows the message from maintenance_config, and confirm replies
        // 30003.
        assertEquals("Back soon", view<TextView>(R.id.description).text)
        assertEquals(30003, reply("click confirm_button")!!.result().getInt("errorCode"))
        // A string that is not result JSON gets no reply.
        assertEquals(null, reply("AuthUIWrapper.handleResult not-a-result none"))
    }
}
