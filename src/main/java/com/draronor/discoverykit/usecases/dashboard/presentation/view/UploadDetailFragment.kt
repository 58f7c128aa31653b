package com.draronor.discoverykit.usecases.dashboard.presentation.view

import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.usecases.dashboard.presentation.domain.model.ReflectionDetailItem
import com.draronor.discoverykit.usecases.dashboard.presentation.domain.model.ReflectionDetailTitlesEnum

/**
 * The first six rows appear in fixed order and are dropped when their value is null. ReflectionId,
 * PairingId and Size are then appended in that order, each only when present. Size appears only
 * for videos not yet uploaded.
 */
internal fun IrisVideo.reflectionDetails() =
    listOf(
        ReflectionDetailItem(ReflectionDetailTitlesEnum.Title, this.reflection?.getTittle()),
        ReflectionDetailItem(
            ReflectionDetailTitlesEnum.Username,
            this.reflection?.user?.getUsername()
        ),
        ReflectionDetailItem(
            ReflectionDetailTitlesEnum.Version,
            this.versionRecorded
        ),
        ReflectionDetailItem(ReflectionDetailTitlesEnum.Duration, this.duration()),
        ReflectionDetailItem(
            ReflectionDetailTitlesEnum.RecordedDate,
            this.recordStartDateString
        ),
        ReflectionDetailItem(
            ReflectionDetailTitlesEnum.UploadDate,
            this.uploadedDateString
        )
    )
        .filter { it.value != null }
        .toMutableList()
        .also { details ->
            this.reflection?.reflectionId?.let { id ->
                details.add(
                    ReflectionDetailItem(
                        ReflectionDetailTitlesEnum.ReflectionId,
                        id.toString()
                    )
                )
            }
            this.reflection?.pairingUuid?.let { pair ->
                details.add(
                    ReflectionDetailItem(
                        ReflectionDetailTitlesEnum.PairingId,
                        pair
                    )
                )
            }
            // Size is added after filtering, so a null fileSizeText() would still produce a row.
            if (!this.isUploaded) details.add(
                ReflectionDetailItem(
                    ReflectionDetailTitlesEnum.Size,
                    this.fileSizeText()
                )
            )
        }
