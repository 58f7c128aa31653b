/*
 * Callback that receives the video now being uploaded when the queue's current upload changes.
 */
package com.draronor.discoverykit.utils

import com.draronor.discoverykit.model.IrisVideo

interface IrisQueueListener {
    fun onCurrentUploadChanged(currentVideo: IrisVideo)
}
