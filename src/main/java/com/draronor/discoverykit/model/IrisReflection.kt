package com.draronor.discoverykit.model

import com.draronor.discoverykit.managers.IrisLogger

/**
 * A recording's reflection, stored in the IrisReflection table (ReflectionDao_Impl maps it):
 * tittle is the title column, videoId video, id localId, userId user, chronosMetadataId metadata,
 * and metadata the metadataObject JSON. reflectionId is the server's id once it exists.
 */
data class IrisReflection(
    var tittle: String?,
    var videoId: Int?,
    var id: Int?,
    var userId: Int?,
    var reflectionId: Int?,
    var chronosMetadataId: Int?,
    var lessonCode: String?,
    var isPrimary: Boolean,
    var comments: ArrayList<IrisComment>? = null,
    var metadata: IrisChronosMetadata? = null
) {
    var pairingUuid: String? = null

    /**
     * The signed-in user the reflection belongs to; userId is the stored link.
     */
    var user: IrisUser? = null
        set(value) {
            userId = value?.idLocal
            field = value
        }

    /**
     * The recording metadata row chronosMetadataId points at, once loaded.
     */
    var chronosMetadata: IrisChronosMetadata? = null

    /**
     * A comment made while recording, start seconds into the video.
     */
    data class IrisComment(val text: String, val start: Double)

    fun hasReflectionId(): Boolean = reflectionId != null

    /**
     * Pairs (or, with null, unpairs) this reflection and its recording metadata; video is the
     * recording it is logged for.
     */
    fun setPairingUuid(pairingUuid: String?, video: IrisVideo?) {
        this.pairingUuid = pairingUuid
        chronosMetadata?.pairingId = pairingUuid
        IrisLogger.logInfo(video, "setPairingUuid: $pairingUuid")
    }
}
