package com.draronor.android_sdk.data.notifications

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Data class that acts as a DTO for the notifications sent by the Eyebox.
 */
data class Notification (
    // Notification's id
    val id: Int,
    // Notification's title
    val title: String,
    // Notification's thumbnail
    @Expose @SerializedName("image_s3uri") val imageS3Uri: ThumbnailS3?,
    // Creation date of the notification
    @Expose @SerializedName("created_at") val createdAt: Date,
    // Link type the notification contains
    @Expose @SerializedName("link_type") val linkType: LinkType,
    // URL for the link
    val link: String?,
    // Notification's body
    val body: String?
) {
    /**
     * Enum class for the link type of the notification.
     */
    enum class LinkType(val value: String) {
        // Simple text body for the notification.
        @SerializedName("none") NONE("none"),
        // Notification type that can be accepted or rejected.
        @SerializedName("accept_reject") ACCEPT_REJECT("accept_reject"),
        // Accepted notification type.
        @SerializedName("accepted") ACCEPTED("accepted"),
        // Rejected notification type.
        @SerializedName("rejected") REJECTED("rejected")
    }

    /**
     * Data class that acts as a DTO for the thumbnail of the notification.
     */
    data class ThumbnailS3(
        // URL for the thumbnail
        val url: String
    )
}
