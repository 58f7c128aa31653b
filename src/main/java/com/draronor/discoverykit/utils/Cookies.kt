/*
 * Switches WebView cookie handling on or off through the process-wide CookieManager; the
 * third-party setting changes only when a WebView is passed.
 */
package com.draronor.discoverykit.utils

import android.webkit.CookieManager
import android.webkit.WebView

object Cookies {

    fun enable(webView: WebView? = null) {
        CookieManager.getInstance().run {
            setAcceptCookie(true)
            webView?.let { setAcceptThirdPartyCookies(webView, true) }
        }
    }

    fun disable(webView: WebView? = null) {
        CookieManager.getInstance().run {
            // Clears every stored cookie, then flushes so the removal is persisted.
            removeAllCookies(null)
            flush()
            webView?.let { setAcceptThirdPartyCookies(webView, false) }
        }
    }

}
