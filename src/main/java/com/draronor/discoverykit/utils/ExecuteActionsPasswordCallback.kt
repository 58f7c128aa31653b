/*
 * Stores a supplied password on the video's reflection user, then asks the queue to retry.
 */
package com.draronor.discoverykit.utils

import com.draronor.discoverykit.model.IrisVideo

class ExecuteActionsPasswordCallback(private val video: IrisVideo, private val queue: IrisQueue) : (String) -> Unit {
    override fun invoke(password: String) {
        // A null reflection or user skips the assignment, but the retry still runs.
        video.reflection?.user?.password = password
        queue.retryIfNoUploading()
    }
}
