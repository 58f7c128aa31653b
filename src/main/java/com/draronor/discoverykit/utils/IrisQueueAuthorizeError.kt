/*
 * Reports a failed login for a video by handing the login error to the queue's setError.
 */
package com.draronor.discoverykit.utils

import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo

class IrisQueueAuthorizeError(private val queue: IrisQueue,private val video : IrisVideo, private val resultLogin: Result<IrisUser, Error>) {
    operator fun invoke() {
        // resultLogin must be Result.Err, or this cast throws ClassCastException.
        queue.setError(video, (resultLogin as Result.Err).error)
    }
}
