/*
 * Errors a sign-in call throws: user cancellation with result code, or missing code.
 */
package com.draronor.android_sdk.data.sso.providers

sealed class SsoException : Exception() {
    data class CancelledException(val code: Int) : SsoException()
    object NoAuthCodeException : SsoException()
}
