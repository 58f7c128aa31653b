/*
 * Records a failed login result as the video's error through the queue's setError.
 */
package com.draronor.discoverykit.utils

import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo

class IrisQueueCheckVideoHermesError(
    private val queue: IrisQueue,
    private val video: IrisVideo,
    private val resultLogin: Result<IrisUser, Error>
) {
    operator fun invoke() {
        // The caller must pass a Result.Err, because an Ok value makes this cast throw.
        queue.setError(video, (resultLogin as Result.Err).error)
    }
}
