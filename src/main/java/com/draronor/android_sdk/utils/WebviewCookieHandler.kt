/*
 * Writes cookies to the WebView's CookieManager and clears them. saveSuspendingFromResponse stores
 * a response's cookies one at a time, and each write waits for its callback.
 */
package com.draronor.android_sdk.utils

import android.webkit.CookieManager
import android.webkit.ValueCallback

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * Suspends until setCookie's callback fires, then resumes with the Boolean that the callback
 * reports.
 */
suspend fun CookieManager.setSuspendingCookie(url: String, cookie: String): Boolean =
    suspendCoroutine { cont ->
        setCookie(url, cookie, ValueCallback<Boolean> { cont.resume(it) })
    }

/**
 * Keeps the WebView's cookies: clears them before a sign-in and stores those of a response.
 */
class WebviewCookieHandler {
    fun clearCookie() {
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }

    suspend fun saveSuspendingFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cookies.forEach { CookieManager.getInstance().setSuspendingCookie(url.toString(), it.toString()) }
    }
}
