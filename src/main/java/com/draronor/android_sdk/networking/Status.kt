/*
 * Defines four named states, from SUCCESS through OTP_ASKED, for tagging results.
 */
package com.draronor.android_sdk.networking

enum class Status {
    SUCCESS,
    ERROR,
    LOADING,
    OTP_ASKED
}
