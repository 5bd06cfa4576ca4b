/*
 * Runs each login provider through the Unity bridge as a game would, and checks the reply that is
 * posted back. setUp initializes the SDK with live settings. Each test seeds an account in
 * AuthEndpoints or installs an app or browser screen through the package manager shadow. reply
 * sets a single provider and runs the bridge lines, then keeps the looper going, letting
 * SignInUser answer each new WebView page until a new UnityPlayer message appears, and parses that
 * message. signInBody reads the last sign-in request PlatformServer received, so tests can check
 * the settings and login environment the provider sent.
 */
package com.fenvozo.auth

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.webkit.WebView
import com.fenvozo.host.UnityHost
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.AuthEndpoints
import standin.PlatformServer
import standin.SignInUser

@RunWith(RobolectricTestRunner::class)
class ProvidersTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        UnityHost.setUp()
        AuthEndpoints.reset()
        // The user accepts by default; only userCancelIsCanceled turns cancels on.
        SignInUser.cancels = false
        UnityHost.run("BaseWrapper.initialize live init")
    }

    /** An account of the stand-in user, signed up with the provider of [type]. */
    private fun signedUp(type: Int) = AuthEndpoints.accounts.add(AuthEndpoints.Account(1L + AuthEndpoints.accounts.size).apply {
        // The account's id is one more than the number of existing accounts, and its one provider
        // entry ties SignInUser.id to the given account type.
        providers.add(JSONObject().put("provider_user_id", SignInUser.id).put("account_type", type).put("provider_type", "MAIN"))
    })

    /** Installs a stand-in app's screen for [filter] (and a service, for [service]). */
    private fun install(screen: Class<*>, filter: IntentFilter, service: String? = null) = shadowOf(app.packageManager).run {
        val component = ComponentName("com.android.chrome", screen.name)
        addActivityIfNotPresent(component)
        // CATEGORY_DEFAULT is added because an implicit intent started as an activity only matches
        // filters that declare that category.
        addIntentFilterForActivity(component, filter.apply { addCategory(Intent.CATEGORY_DEFAULT) })
        service?.let {
            // The service has the same package and class as the screen, so a query for the given
            // service action finds the same app.
            addOrUpdateService(ServiceInfo().also { info -> info.packageName = component.packageName; info.name = screen.name; info.processName = info.packageName })
            addIntentFilterForService(component, IntentFilter(it))
        }
    }

    /** With [provider] in the list, runs the lines, the user answering the pages on the way; gives the first reply's value. */
    private fun reply(provider: String, vararg lines: String): JSONObject {
        UnityHost.run("AuthUIWrapper.setProviders '[\"com.fenvozo.auth.$provider\"]'")
        // Messages that were already there are skipped; the first one after this index is taken as
        // the reply.
        val since = UnityPlayer.messages.size
        lines.forEach { UnityHost.run(it) }
        val webView = app.resources.getIdentifier("web_view", "id", app.packageName)
        val answered = mutableSetOf<WebView>()
        UnityHost.await {
            // Each WebView is answered once: the set stops a page from being answered again on
            // later loop turns, and a page with no URL yet waits until it has loaded.
            UnityHost.screen.findViewById<WebView>(webView)?.takeIf { it.url != null && answered.add(it) }?.let { SignInUser.answer(it) }
            UnityPlayer.messages.size > since
        }
        // Only the text after CallMessage is JSON; its value object holds the result and, on
        // success, the accessToken.
        return JSONObject(UnityPlayer.messages[since].substringAfter("CallMessage ")).getJSONObject("value")
    }

    /** Logs in from the login screen with [provider]. */
    private fun login(provider: String) = reply(provider, "AuthUIWrapper.login in", "click main")

    /**
     * Signs up through the terms screen, which registers with the provider once the agree button
     * is pressed.
     */
    private fun signUp(provider: String) = reply(provider, "AuthUIWrapper.agreeForRegisterProvider com.fenvozo.auth.$provider reg", "click agree_button")

    private fun assertLoggedIn(value: JSONObject) {
        // The whole reply serves as the failure message, so a wrong code shows what came back.
        assertEquals(value.toString(), 0, value.getJSONObject("result").getInt("errorCode"))
        assertEquals(Auth.accessToken!!.token, value.getJSONObject("accessToken").getString("token"))
    }

    private fun signInBody() = PlatformServer.received.last { it.path == "/sign/v2.0/game/signin" }.json()

    @Test
    fun lineLogin() {
        signedUp(13)
        assertLoggedIn(login("line.LineProvider"))
        // LineProvider must send the channel id from the metadata as sns_client_id.
        assertEquals("sample-line-channel", signInBody().getString("sns_client_id"))
    }

    @Test
    fun naverLogin() {
        signedUp(6)
        assertLoggedIn(login("naver.NaverProvider"))
    }

    @Test
    fun twitterLoginInItsWebView() {
        signedUp(3)
        assertLoggedIn(login("twitter.TwitterProvider"))
        // With no custom tabs service installed, TwitterProvider signs in in its own WebView and
        // reports DefaultBrowser.
        assertEquals("DefaultBrowser", signInBody().getString("loginEnvironment"))
    }

    @Test
    fun twitterLoginInCustomTabs() {
        // A browser that handles http and https and offers the custom tabs service makes
        // TwitterProvider report CustomTabs instead.
        install(standin.Browser::class.java, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("http"); addDataScheme("https") },
            "android.support.customtabs.action.CustomTabsService")
        signedUp(3)
        assertLoggedIn(login("twitter.TwitterProvider"))
        assertEquals("CustomTabs", signInBody().getString("loginEnvironment"))
    }

    @Test
    fun companionAppLogin() {
        // StoveAppProvider needs an app that handles mapp links, and an account of type 100 for
        // that login to find.
        install(standin.CompanionApp::class.java, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("mapp") })
        signedUp(100)
        assertLoggedIn(login("StoveAppProvider"))
    }

    @Test
    fun googleWebSignUpAndLogin() {
        // Signing up with GoogleProvider and then logging in must send the callback URL from the
        // metadata as redirect_uri.
        assertEquals(0, signUp("google.GoogleProvider").getJSONObject("result").getInt("errorCode"))
        assertLoggedIn(login("google.GoogleProvider"))
        assertEquals("https://sample-game.example/google/callback", signInBody().getString("redirect_uri"))
    }

    @Test
    fun guestLinksGoogleAndTheCompanionApp() {
        install(standin.CompanionApp::class.java, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("mapp") })
        signUp("GuestProvider")
        listOf("google.GoogleProvider" to 2, "StoveAppProvider" to 100).forEach { (provider, type) ->
            assertEquals(provider, 0, reply(provider, "AuthUIWrapper.link link", "click main").getJSONObject("result").getInt("errorCode"))
            // After each link, the account found under the provider's type and SignInUser.id is
            // the only account there, so linking adds to the guest's account rather than making
            // another.
            assertEquals(AuthEndpoints.accounts.single(), AuthEndpoints.account(type, SignInUser.id))
        }
    }

    @Test
    fun missingMetaDataIsEachProvidersConfigError() {
        val metaData = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
        // Each entry pairs a metadata key with the provider that needs it and that provider's
        // configuration code; the keys are removed one after another and are not put back within
        // this test.
        listOf("line.channel_id" to "line.LineProvider" to 30701, "naver.client_secret" to "naver.NaverProvider" to 30501,
            "twitter.scheme" to "twitter.TwitterProvider" to 30601, "google.callback_url" to "google.GoogleProvider" to 30301
        ).forEach { (keyAndProvider, code) ->
            metaData.remove("com.fenvozo.auth.${keyAndProvider.first}")
            assertEquals(code, login(keyAndProvider.second).getJSONObject("result").getInt("errorCode"))
        }
    }

    @Test
    fun userCancelIsCanceled() {
        // Without the companion app the user cannot sign in with it.
        assertEquals("com.fenvozo.canceled", login("StoveAppProvider").getJSONObject("result").getString("domain"))
        // Once the app is installed and the user cancels, every provider in the list, web based or
        // app based, must report the canceled domain.
        install(standin.CompanionApp::class.java, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("mapp") })
        SignInUser.cancels = true
        listOf("line.LineProvider", "naver.NaverProvider", "twitter.TwitterProvider", "google.GoogleProvider", "StoveAppProvider").forEach {
            assertEquals(it, "com.fenvozo.canceled", login(it).getJSONObject("result").getString("domain"))
        }
    }
}
