@file:JvmName("UploadStatusKt")

package com.draronor.discoverykit.model

// is the file currently processing
fun UploadStatus.isFileProcessing() = this == UploadStatus.addingAudioTracks || this == UploadStatus.encrypting || this == UploadStatus.decrypting
