/*
 * Encrypts a queued video through the queue's encryptor manager. On success it resets the video's
 * status, saves it and lets the queue resume work. On failure it hands the error to the queue's
 * error handling and marks the video as failed.
 */
package com.draronor.discoverykit.utils

import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.managers.IrisLogger
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.model.isFileProcessing

internal suspend fun IrisQueue.startEncrypting(video: IrisVideo) {

    // Videos that are already encrypted, uploaded or still processing are left untouched.
    if (video.isVideoEncrypted() || video.isUploaded() || video.uploadStatus.isFileProcessing()) {
        return
    }

    // Progress values passed to this callback are discarded.
    val encryptionResult: (Int) -> Unit = { }
    val result = this.encryptorManager.encryptVideo(video, encryptionResult)

    when (result) {
        is Result.Ok -> {
            IrisLogger.logInfo(video, "startEncrypting:encryptVideo OK")
            video.resetStatus()
            this.irisVideoDataManager.updateVideo(video)
            retryIfNoUploading()
        }
        is Result.Err -> {
            ejecuteActionsFromErrorIfNeeded(video, result.error)
            IrisLogger.logErrorVideo(video, "startEncrypting:encryptVideo", result.error.localizedMessage)
            setError(video, result.error)
        }
    }
}
