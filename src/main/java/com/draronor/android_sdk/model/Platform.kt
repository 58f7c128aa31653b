/*
 * Lists the platforms a client can identify itself as.
 */
package com.draronor.android_sdk.model

enum class Platform { android, ios }
