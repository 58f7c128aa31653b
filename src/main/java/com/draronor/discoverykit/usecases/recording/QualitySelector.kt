/*
 * Maps each VideoQuality to CameraX recording settings: an ordered Quality fallback list wrapped
 * in a QualitySelector, a fixed bitrate, and a support check. The support check tests only the
 * first and most preferred Quality of the list against the camera's reported capabilities.
 */
package com.draronor.discoverykit.usecases.recording

import androidx.camera.core.CameraInfo
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.VideoCapabilities
import com.draronor.android_sdk.data.login.VideoQuality

fun VideoQuality.qualitySelector(): QualitySelector {
    return QualitySelector
        .fromOrderedList(qualitiesList())
}

fun VideoQuality.bitrate(): Int = when (this) {
    VideoQuality.LOW -> 900_000
    VideoQuality.MEDIUM -> 1_900_000
    VideoQuality.HIGH -> 5_000_000
}

fun VideoQuality.isSupported(cameraInfo: CameraInfo): Boolean {
    val videoCapabilities:VideoCapabilities = Recorder.getVideoCapabilities(cameraInfo)
    // Only the first reported dynamic range is consulted, and with none the result is false. For
    // MEDIUM only HD counts, so a camera supporting SD but not HD yields false.
    return videoCapabilities.supportedDynamicRanges.firstOrNull()
        ?.let { dynamicRange -> videoCapabilities.getSupportedQualities(dynamicRange) }
        ?.contains(qualitiesList().first())
        ?: false
}

private fun VideoQuality.qualitiesList(): List<Quality> {

    return when (this) {
        VideoQuality.LOW -> {
            listOf(Quality.LOWEST)
        }
        VideoQuality.MEDIUM -> {
            listOf(Quality.HD, Quality.SD, Quality.LOWEST)
        }
        VideoQuality.HIGH -> {
            listOf(Quality.FHD, Quality.HD, Quality.SD)
        }
    }

}
