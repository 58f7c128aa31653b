package com.draronor.android_sdk.utils

import android.util.Base64

/**
 * Encodes the UTF-8 bytes of a [String] with Base64 using basic parameters (no flags) and strips
 * the line breaks that the default encoding inserts.
 */
fun String.base64String() = toByteArray(charset = charset("UTF-8"))
    .let { Base64.encodeToString(it, Base64.DEFAULT) }
    .replace("\n", "")
