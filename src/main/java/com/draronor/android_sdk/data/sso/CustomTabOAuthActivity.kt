package com.draronor.android_sdk.data.sso

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent

/**
 * Shows the authorization page in a Custom Tab. The redirect comes back to this activity (its
 * redirect URL is handled here, singleTop): one carrying a "code" query parameter (and, when the
 * "state" extra is given, that value as its "state" parameter) returns the code as the "code" extra
 * with RESULT_OK. Coming back without a redirect, or without them, gives RESULT_CANCELED.
 */
class CustomTabOAuthActivity : AppCompatActivity() {
    private var tabOpened = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tabOpened = savedInstanceState?.getBoolean(TAB_OPENED) ?: false
        if (!tabOpened) {
            val authorizationUrl = intent.getParcelableExtra<Uri>("authorizationUrl")
            CustomTabsIntent.Builder().build().launchUrl(this, authorizationUrl ?: Uri.EMPTY)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val redirectUrl = getIntent().getStringExtra("redirectUrl")
        val state = getIntent().getStringExtra("state")
        val uri = intent.data
        if (uri != null && redirectUrl != null && uri.toString().startsWith(redirectUrl)) {
            uri.getQueryParameter("code")?.takeIf { state == null || uri.getQueryParameter("state") == state }?.let {
                setResult(RESULT_OK, Intent().putExtra("code", it))
            } ?: setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // The first resume follows opening the tab; a later one without a redirect means the user
        // closed the tab.
        if (tabOpened && !isFinishing) {
            setResult(RESULT_CANCELED)
            finish()
        }
        tabOpened = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(TAB_OPENED, tabOpened)
    }

    private companion object {
        const val TAB_OPENED = "tabOpened"
    }
}
