package com.draronor.android_sdk.data.notifications

import com.google.gson.annotations.SerializedName

/**
 * Data class that acts as a DTO for the notification response (accept - reject) the user will send.
 */
data class NotificationAcceptRejectRequest(
    // Action of the request (accept or reject)
    val action: Action,
    // Id of the notification the user requested
    val id: Int
) {
    /**
     * Enum class for the possible answers of the user.
     */
    enum class Action {
        // Accept notification answer
        @SerializedName("accept") ACCEPT,
        // Reject notification answer
        @SerializedName("reject") REJECT
    }
}
