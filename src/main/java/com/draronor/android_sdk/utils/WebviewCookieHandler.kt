package com.draronor.android_sdk.utils

import android.webkit.CookieManager
import android.webkit.ValueCallback

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Suspends until the callback reports whether the cookie was set, then returns that flag.
 */
suspend fun CookieManager.setSuspendingCookie(url: String, cookie: String): Boolean =
    suspendCoroutine { cont ->
        setCookie(url, cookie, ValueCallback<Boolean> { cont.resume(it) })
    }
