/*
 * Pairs a reflection id with a delete action string, and lists the possible actions as an enum.
 */
package com.draronor.android_sdk.data.deleteReflection

import com.google.gson.annotations.SerializedName

/**
 * A request to delete or restore a single reflection
 */
data class DeleteReflectionRequest(
    val reflectionId: Int,
    val delete: String
) {
    /**
     * Gson maps each constant to its lowercase annotated name.
     */
    enum class DeleteType {
        @SerializedName("trashing")
        TRASHING,
        @SerializedName("untrashing")
        UNTRASHING,
        @SerializedName("discarding")
        DISCARDING,
        @SerializedName("brutal")
        BRUTAL
    }
}
