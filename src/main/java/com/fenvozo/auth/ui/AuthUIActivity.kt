/*
 * The screen host of the auth UI. AuthUI, OperationUI and TermsOfServiceUI start it over the
 * game's activity with the screen to show, which fills it once it is created; the screen finishes
 * it when it ends.
 */
package com.fenvozo.auth.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

class AuthUIActivity : FragmentActivity() {
    companion object {
        private var pendingScreen: ((AuthUIActivity) -> Unit)? = null

        fun start(activity: Activity, screen: (AuthUIActivity) -> Unit) {
            pendingScreen = screen
            activity.startActivity(Intent(activity, AuthUIActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val screen = pendingScreen ?: return finish()
        pendingScreen = null
        screen(this)
    }
}
