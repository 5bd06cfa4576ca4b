/*
 * Checks the account screens that AuthUIWrapper opens (account management, withdrawal, devices,
 * identity and e-mail verification) by driving them with UnityHost lines such as click and type,
 * and reading the views, dialogs and UnityPlayer replies. signIn registers directly through Auth
 * with only the required terms agreed, so a test has a signed-in session whenever it needs one.
 * Web pages are exercised by calling the JavaScriptInterface registered on the WebView, as the
 * page's script would. AccountEndpoints keeps the verification sessions and sent mails that the
 * e-mail tests open and count.
 */
package com.fenvozo.unity

import android.content.ClipboardManager
import android.content.DialogInterface
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.fenvozo.auth.AccessToken
import com.fenvozo.auth.Auth
import com.fenvozo.auth.GuestProvider
import com.fenvozo.auth.Provider
import com.fenvozo.auth.TestProvider
import com.fenvozo.auth.termsofservice.TermsOfService
import com.fenvozo.auth.ui.R
import com.fenvozo.auth.ui.email.JavaScriptInterface
import com.fenvozo.host.UnityHost
import com.unity3d.player.UnityPlayer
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
import org.robolectric.shadows.ShadowAlertDialog
import standin.AccountEndpoints
import standin.AuthEndpoints
import standin.PlatformServer

@RunWith(RobolectricTestRunner::class)
class AuthUIAccountTest {
    private val screen get() = UnityHost.screen

    @Before
    fun setUp() {
        UnityHost.setUp()
        AuthEndpoints.reset()
        AccountEndpoints.reset()
        Auth.logout(screen)
        UnityHost.run("BaseWrapper.initialize live init")
    }

    /** Registers with the provider, its required terms agreed, as AuthTest does; that signs in. */
    private fun signIn(provider: Provider = GuestProvider()) {
        var done = false
        TermsOfService.fetchForRegister(screen) { _, terms ->
            terms.forEach { it.isAgreed = it.isRequired }
            Auth.register(screen, provider, terms) { _, _, _ -> done = true }
        }
        // Both the callback and a token are required; a failed registration would leave
        // accessToken null.
        assertTrue(UnityHost.await { done } && Auth.accessToken != null)
    }

    private fun value(message: String) = JSONObject(message.substringAfter("CallMessage ")).getJSONObject("value")

    /** Runs the lines (or the page's call) and gives the value of the last reply, or null. */
    private fun reply(vararg lines: String, page: () -> Unit = {}): JSONObject? {
        val since = UnityPlayer.messages.size
        lines.forEach { UnityHost.run(it) }
        page()
        // The wait is bounded, so a call that never replies gives null instead of hanging; when
        // several replies arrive, the last one is returned.
        UnityHost.await(2_000) { UnityPlayer.messages.size > since }
        return UnityPlayer.messages.drop(since).lastOrNull()?.let { value(it) }
    }

    private fun JSONObject.code() = getJSONObject("result").getInt("errorCode")

    private fun view(id: Int) = screen.findViewById<View>(id)!!

    private fun text(id: Int) = (view(id) as TextView).text.toString()

    /** The message of the dialog on top; OK closes it. */
    private fun okDialog(): String {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()!!
        // Pressing OK dismisses the dialog; the short await with a check that never holds only
        // runs the looper so that whatever the click started can finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        UnityHost.await(300) { false }
        return shadowOf(dialog).message.toString()
    }

    /**
     * Takes the content view's first child as the page's WebView; the cast fails if the screen
     * shows anything else there.
     */
    private fun webPage() = screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView

    /** The page calls the SDK through _StoveJSBridge. */
    private fun WebView.sends(action: String, parameter: String? = null) =
        (shadowOf(this).getJavascriptInterface(JavaScriptInterface.INTERFACE_NAME) as JavaScriptInterface).invoke(action, parameter, "1")

    @Test
    fun manageAccountShowsTheGuestAndUpgradesItWithLink() {
        signIn()
        val number = Auth.accessToken!!.user.memberNumber
        UnityHost.run("AuthUIWrapper.setProviders '[\"${LinkTestProvider::class.java.name}\"]'")
        UnityHost.run("AuthUIWrapper.manageAccount account")
        assertEquals("Member code: $number", text(R.id.account_code))
        // A guest sees neither withdraw nor verify.
        assertEquals(listOf(View.GONE, View.GONE), listOf(view(R.id.withdraw).visibility, view(R.id.verify).visibility))
        UnityHost.run("click copy")
        // Copy puts the member number on the clipboard as plain text.
        assertEquals("$number", screen.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        assertEquals("Upgrade to member", text(R.id.link))
        UnityHost.run("click link")
        UnityHost.run("click main")
        // click link opens the provider list and click main picks LinkTestProvider; afterwards the
        // button reads Link another account and withdraw appears.
        assertEquals(listOf("Link another account", View.VISIBLE), listOf(text(R.id.link), view(R.id.withdraw).visibility))
        assertEquals(0, reply("click withdraw")!!.code())
        // Withdrawing from this screen removes the account from AuthEndpoints.
        assertTrue(AuthEndpoints.accounts.isEmpty())
    }

    @Test
    fun withdrawDeletesTheAccountTokenAndHistory() {
        // Without a session, withdraw fails with 30002.
        assertEquals(30002, reply("AuthUIWrapper.withdraw out")!!.code())
        signIn()
        assertFalse(AccessToken.getLoginHistories(screen).isEmpty())
        assertEquals(0, reply("AuthUIWrapper.withdraw out")!!.code())
        assertTrue(AuthEndpoints.accounts.isEmpty() && AccessToken.getLoginHistories(screen).isEmpty())
        // After withdrawal, neither storage nor Auth holds a token.
        assertNull(AccessToken.getAccessTokenFromStorage(screen) ?: Auth.accessToken)
    }

    @Test
    fun manageDevicesShowsTheDevicePage() {
        signIn()
        UnityHost.run("AuthUIWrapper.manageDevices devices")
        val page = webPage()
        assertEquals("${PlatformServer.url}/auth/device", shadowOf(page).lastLoadedUrl)
        // The page's close action replies success, while leaving with back replies canceled.
        assertEquals(0, reply { page.sends(JavaScriptInterface.ACTION_CLOSE_WEB_VIEW) }!!.code())
        assertEquals("com.fenvozo.canceled", reply("AuthUIWrapper.manageDevices devices", "back")!!.getJSONObject("result").getString("domain"))
    }

    @Test
    fun verifyIdentificationGivesWhatThePageSends() {
        signIn()
        UnityHost.run("AuthUIWrapper.verifyIdentification identity true")
        val page = webPage()
        // Passing true adds compare_identifier=true to the page URL.
        assertEquals("${PlatformServer.url}/auth/identification?compare_identifier=true", shadowOf(page).lastLoadedUrl)
        page.sends(JavaScriptInterface.ACTION_GET_VERSION)
        // The version request is answered by loading a javascript: URL that calls
        // StoveJSBridge.callback with the id 1 that sends passed.
        assertTrue(UnityHost.await { shadowOf(page).lastLoadedUrl.startsWith("javascript:StoveJSBridge.callback('1', null, ") })
        val value = reply { page.sends(JavaScriptInterface.ACTION_SENDING_DATA_TO_CLIENT, "{\"verified\":true}") }!!
        assertEquals(0, value.code())
        // Data that the page sends to the client comes back unchanged as state in the reply.
        assertEquals("{\"verified\":true}", value.getString("state"))
    }

    @Test
    fun emailIsVerifiedFromManageAccount() {
        signIn(TestProvider(1, "me@example.com"))
        UnityHost.run("AuthUIWrapper.manageAccount account")
        UnityHost.run("click verify")
        // The field is filled with the address held in the provider's user_id.
        assertEquals("me@example.com", text(R.id.email_edit_text))
        UnityHost.run("type email_edit_text")
        // An empty field disables the send button.
        assertFalse(view(R.id.send_email_button).isEnabled)
        UnityHost.run("type email_edit_text me@example.com")
        UnityHost.run("click send_email_button")
        // The first press sends the mail and shows the address; the second press checks
        // verification, which fails with a dialog because the mail has not been opened yet.
        assertEquals("me@example.com", text(R.id.verify_email))
        UnityHost.run("click send_email_button")
        assertEquals("The e-mail address is not verified yet.", okDialog())
        val resend = view(R.id.send_email) as TextView
        (resend.text as Spanned).getSpans(0, resend.length(), ClickableSpan::class.java).single().onClick(resend)
        // Tapping the resend link starts a second session in AccountEndpoints; once the progress
        // view is hidden again, the request has finished.
        assertTrue(UnityHost.await { AccountEndpoints.sessions.size == 2 && view(R.id.progress).visibility == View.GONE })
        // Opening the newest session's mail verifies it, so the next check succeeds and the user
        // is marked verifiedEmail.
        AccountEndpoints.openMail(AccountEndpoints.sessions.keys.last())
        UnityHost.run("click send_email_button")
        assertEquals("Your e-mail address is verified.", okDialog())
        assertTrue(Auth.accessToken!!.user.toJSONObject().getBoolean("verifiedEmail"))
        assertTrue(UnityHost.await { view(R.id.verify).visibility == View.GONE })
    }

    @Test
    fun anotherEmailIsVerifiedAndSignsOut() {
        signIn(TestProvider(1, "me@example.com"))
        UnityHost.run("AuthUIWrapper.manageAccount account")
        UnityHost.run("click reset_password")
        // Reset password sends a mail to the account's address and reports this in a dialog.
        assertEquals("A mail to reset your password has been sent to me@example.com.", okDialog())
        assertEquals(listOf("me@example.com"), AccountEndpoints.resetMails)
        UnityHost.run("click verify")
        UnityHost.run("click verify_another")
        UnityHost.run("type email_edit_text new@example.com")
        UnityHost.run("click send_email_button")
        // For another address, the screen shows the new address masked with an asterisk rather
        // than as typed.
        assertEquals("ne*@example.com", text(R.id.verify_email))
        AccountEndpoints.openMail(AccountEndpoints.sessions.keys.single())
        UnityHost.run("click send_email_button")
        // Verifying a different address signs the user out, clearing both the token and the login
        // history, and the dialog asks the user to sign in again with it.
        assertNull(Auth.accessToken)
        assertTrue(AccessToken.getLoginHistories(screen).isEmpty())
        assertEquals("ne*@example.com is verified. Sign in again with it.", okDialog())
        // Closing the screen then replies success.
        assertEquals(0, reply("click close_button")!!.code())
    }
}
