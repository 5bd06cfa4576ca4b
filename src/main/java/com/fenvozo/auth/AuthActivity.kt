package com.fenvozo.auth

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * Opens the companion app with the temp code (extra "tempcode") and hands what the app returns to
 * StoveAppProvider.stoveAppResult.
 */
class AuthActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tempCode = intent.getStringExtra("tempcode") ?: ""
        startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse(StoveAppProvider.StoveAppScheme + tempCode)), StoveAppProvider.StoveAppLoginRequestCode)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        StoveAppProvider.stoveAppResult(applicationContext, data)
        finish()
    }
}
