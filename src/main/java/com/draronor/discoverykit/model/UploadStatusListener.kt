/*
 * Single-callback contract, notified with the IrisVideo whose upload status changed.
 */
package com.draronor.discoverykit.model

interface UploadStatusListener {
    fun onUploadStatusChanged(status: IrisVideo);
}
