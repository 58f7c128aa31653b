/*
 * Contract for muxing one or more audio files into a video file.
 */
package com.draronor.discoverykit.managers.smartMike

interface AudioTracksEditor {
    fun addAudioTrackToVideo(videoPath: String, audioPaths: List<String>, outputPath: String): Boolean
}
