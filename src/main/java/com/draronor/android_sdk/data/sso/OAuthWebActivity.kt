/*
 * Shows an authorization page in a WebView and hands the authorization code back to the caller as
 * an activity result. onCreate reads the intent extras and clears cookies through the cookie
 * handler. It then configures the WebView and installs a client that checks each navigation
 * against the redirect URL, and only after that loads the authorization page. A separate
 * suspending helper parses a raw cookie string into OkHttp cookies scoped to the URL's host and
 * passes them to the same cookie handler.
 */
package com.draronor.android_sdk.data.sso

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.draronor.android_sdk.databinding.TeachFirstLayoutActivityBinding
import com.draronor.android_sdk.utils.WebviewCookieHandler
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * Shows the authorization page in a WebView. A redirect carrying a "code" query parameter (and, when
 * the "state" extra is given, that value as its "state" parameter) returns the code as the "code"
 * extra with RESULT_OK. A redirect without them gives RESULT_CANCELED.
 */
class OAuthWebActivity : AppCompatActivity() {
    companion object {
        val TAG = OAuthWebActivity::class.java.simpleName
    }

    private lateinit var binding: TeachFirstLayoutActivityBinding
    private val webviewCookierHandler: WebviewCookieHandler = WebviewCookieHandler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TeachFirstLayoutActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val authorizationUrl = intent.getParcelableExtra<Uri>("authorizationUrl")
        // The double-bang means a launch without a "redirectUrl" extra throws a
        // NullPointerException here, before the WebView is set up.
        val redirectUrl = intent.getStringExtra("redirectUrl")!!
        val state = intent.getStringExtra("state")
        webviewCookierHandler.clearCookie()
        CookieManager.getInstance().setAcceptCookie(true)
        val cookieManager = CookieManager.getInstance()
        // Third-party cookies are allowed only for this WebView, so cookies set by other domains
        // during the login flow are kept.
        cookieManager.setAcceptThirdPartyCookies(binding.webview, true)
        binding.webview.settings.javaScriptEnabled = true
        binding.webview.settings.domStorageEnabled = true
        binding.webview.settings.setGeolocationEnabled(true)
        binding.webview.settings.setCacheMode(WebSettings.LOAD_DEFAULT)
        binding.webview.settings.setDatabaseEnabled(true)
        binding.webview.settings.allowFileAccess = false
        binding.webview.settings.allowFileAccessFromFileURLs = false
        binding.webview.settings.allowUniversalAccessFromFileURLs = false
        binding.webview.webChromeClient = WebChromeClient()
        binding.webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                if (request == null) return false
                Log.d(TAG, "shouldOverrideUrlLoading: ${request.url.scheme}://${request.url.host}${request.url.path ?: ""}")
                if (request.url.toString().startsWith(redirectUrl)) {
                    // With state "s1", "?code=abc&state=s1" returns "abc" with RESULT_OK, while
                    // "?code=abc&state=s2" or a URL with no code falls to RESULT_CANCELED; when no
                    // state extra was given, the state parameter is not checked.
                    request.url.getQueryParameter("code")?.takeIf { state == null || request.url.getQueryParameter("state") == state }?.let {
                        val data = Intent()
                        data.putExtra("code", it)
                        setResult(RESULT_OK, data)
                        finish()
                    } ?: let {
                        setResult(RESULT_CANCELED)
                        finish()
                    }
                }
                // False is returned in every case, so the WebView still loads the URL itself,
                // including the redirect after finish() has been called.
                return false
            }
        }
        binding.webview.loadUrl(authorizationUrl.toString())
    }

    /**
     * Builds a host-only cookie for each name=value pair found in cookieStr and saves them as if
     * they came from a response for url.
     */
    private suspend fun storeCookies(url: String, cookieStr: String?) {
        if (cookieStr.isNullOrEmpty()) return
        // A URL without a host ends the call without storing anything.
        val host = Uri.parse(url).host ?: return
        val cookies = mutableListOf<Cookie>()
        // Picks every key=value pair out of the raw cookie string
        val regex = """(?<key>[^=\s;,]+)=(?<value>[^\s;,]+)""".toRegex()
        // For "a=1; Path=/" both "a=1" and "Path=/" match, so attributes are stored as cookies
        // too; a value ends at whitespace, a semicolon or a comma.
        regex.findAll(cookieStr).forEach {
            val name = it.groups["key"]?.value
            val value = it.groups["value"]?.value
            if (name == null || value == null) return@forEach
            val cookie = Cookie.Builder()
                .name(name)
                .value(value)
                .domain(host)
                .build()
            cookies.add(cookie)
        }
        // toHttpUrl throws IllegalArgumentException when url is not a valid http or https URL.
        webviewCookierHandler.saveSuspendingFromResponse(url.toHttpUrl(), cookies)
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptThirdPartyCookies(binding.webview, true)
    }
}
