package com.draronor.android_sdk.data.authorizePrimary

import com.draronor.android_sdk.model.ChronosMetadata
import com.draronor.android_sdk.model.UploadMetadata
import com.google.gson.annotations.SerializedName

/**
 * Asks for the upload of one recording of a reflection, primary or paired (secondary).
 */
data class AuthorizePrimaryRequest(
    @SerializedName("reflection_id")
    val reflectionId: Int?,
    val metadata: ChronosMetadata?,
    @SerializedName("upload_metadata")
    val uploadMetadata: UploadMetadata,
    @SerializedName("version_recorded")
    val versionRecorded: String?,
    @SerializedName("pairing_id")
    val pairingId: String?,
    @SerializedName("encryption_key")
    val encryptionKey: String?
)
