/*
 * String-backed enum of reflection states. Gson maps each constant through @SerializedName, and
 * value holds the same wire string for code that works without Gson.
 */
package com.draronor.android_sdk.data.reflectionInfo

import com.google.gson.annotations.SerializedName

enum class ReflectionStatus(val value: String) {
    @SerializedName("waiting_for_dk")
    WAITING_DK("waiting_for_dk"),
    @SerializedName("waiting_for_hermes")
    WAITING_HERMES("waiting_for_hermes"),
    @SerializedName("hash_match")
    HASH_MATCH("hash_match"),
    @SerializedName("hash_mismatch")
    HASH_MISS_MATCH("hash_mismatch")
}
