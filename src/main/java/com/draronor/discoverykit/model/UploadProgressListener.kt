/*
 * Callback contract for upload observers: video status changes and progress with sent and total
 * byte counts.
 */
package com.draronor.discoverykit.model

interface UploadProgressListener {
    fun onStatusChanged(video: IrisVideo);

    fun onUploadProgressChanged(progress: Float, bytesSent: Long, bytesTotal: Long);
}
