/*
 * Enum of video preparation states as sent in prep_state_minimum. Gson maps each constant through
 * @SerializedName.
 */
package com.draronor.android_sdk.data.reflectionInfo

import com.google.gson.annotations.SerializedName

enum class VideoPrepState(val value: String) {
    @SerializedName("ready")
    READY("ready"),
    @SerializedName("transcoding")
    TRANSCODING("transcoding"),
    @SerializedName("uploading")
    UPLOADING("uploading"),
    @SerializedName("unsupported")
    UNSUPPORTED("unsupported"),
    @SerializedName("undecryptable")
    UNDECRYPTABLE("undecryptable"),
    @SerializedName("error")
    ERROR("error"),
    @SerializedName("waiting")
    WAITING("waiting")
}
