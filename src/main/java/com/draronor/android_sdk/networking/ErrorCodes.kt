package com.draronor.android_sdk.networking

/**
 * Codes for failures that carry no HTTP status; negative, so they never meet one.
 */
enum class ErrorCodes(val code: Int) {
    SocketTimeOut(-1),
    IOException(-2)
}
