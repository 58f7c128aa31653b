/*
 * Callback that receives a video after its upload status changes.
 */
package com.draronor.discoverykit.utils

import com.draronor.discoverykit.model.IrisVideo

interface IrisUploaderListener {
    fun onUploadStatusChanged(video: IrisVideo)
}
