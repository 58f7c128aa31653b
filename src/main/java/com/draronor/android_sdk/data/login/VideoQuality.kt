package com.draronor.android_sdk.data.login

import com.google.gson.annotations.SerializedName

/**
 * Enum class that contains the possible video qualities for the video stream that will go through the Eyebox.
 */
enum class VideoQuality(val value: String) {
    // Low video quality option
    @SerializedName("LOW") LOW("LOW"),

    // Medium video quality option
    @SerializedName("MEDIUM") MEDIUM("MEDIUM"),

    // High video quality option
    @SerializedName("HIGH") HIGH("HIGH");

    /**
     * Lookup here never throws: any string that is not an exact, case-sensitive match of a value
     * falls back to MEDIUM. For example, "HIGH" gives HIGH, while "high" or an empty string gives
     * MEDIUM.
     */
    companion object {
        /**
         * Default video quality type
         */
        val default = MEDIUM

        /**
         * Returns the video quality matching the string value given on the 'value'.
         * If no quality matches the given value, it will return the default one instead.
         *
         * Ex: for the value="MEDIUM", it returns VideoQuality.MEDIUM
         *
         * @param value String value used to identify the quality.
         * @return Video quality matching the given string value.
         */
        fun valueOf(value: String?): VideoQuality =
            values().find { it.value == value } ?: default
    }
}
