package com.draronor.discoverykit.model

interface EncryptionProgressListener {
    /**
     * Reports the encryption progress of a video, in percent.
     */
    fun onEncryptionProgressChanged(progress: Int)
}
