/*
 * Adds a video to queue processing. If the video is not yet encrypted, a primary video with a
 * pairingUuid first gets a reflection created remotely, whose id is stored and persisted, and then
 * encryption starts. Every call ends with a retry of pending uploads and a badge refresh on the
 * main dispatcher.
 */
package com.draronor.discoverykit.utils

import android.util.Log
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.model.IrisVideo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class IrisQueueAddVideo(private val video : IrisVideo, private val queue: IrisQueue) {
    suspend operator fun invoke() {
        if (!video.isVideoEncrypted()) {
            // A failed createReflection result is ignored, and encryption still proceeds.
            if (video.isPrimaryVideo() && video.reflection?.pairingUuid != null) {
                var result =
                    queue.irisReflectionManager.createReflection(
                        video
                    )
                if (result is Result.Ok) {
                    Log.d("dk", "createReflection result ok $result")
                    video.reflection?.reflectionId = result.value.data.reflection.id
                    // The reflection and the video are both saved so the new reflectionId survives
                    // locally.
                    video.reflection?.let { queue.irisReflectionDataManager.saveReflection(it) }
                    queue.irisVideoDataManager.updateVideo(video)
                }
            }
            queue.startEncrypting(video)
        }
        // This runs even for already encrypted videos, so re-adding one still triggers a retry.
        queue.retryIfNoUploading()
        withContext(Dispatchers.Main) {
            queue.updateBadge()
        }
    }
}
