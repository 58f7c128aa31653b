/*
 * States an upload can report, from queued through processing steps to completion, error or
 * removal.
 */
package com.draronor.discoverykit.model

enum class UploadStatus {
    unknown,
    queued,
    inProgress,
    completed,
    error,
    removed,
    authenticating,
    decrypting,
    encrypting,
    generatingHash,
    addingAudioTracks
}
