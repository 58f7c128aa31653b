/*
 * Probes a video file with FFprobe and returns its first video stream's dimensions as a
 * width-by-height string, or null.
 */
package com.draronor.discoverykit.managers

import com.arthenica.ffmpegkit.FFprobeKit
import java.io.File

class FFmpegManager {

    companion object {
        fun videoSizeFromVideo(videoPath: String): String? {
            // Missing files return null before FFprobe runs.
            if (!File(videoPath).exists()) {
                return null;
            }

            val mediaInfo = FFprobeKit.getMediaInformation(videoPath).mediaInformation
            val stream = mediaInfo?.streams?.find { it.type == "video" }

            return stream?.let { video ->
                val width = video.width
                val height = video.height
                // A 1920 by 1080 stream gives "1920x1080".
                return@let "${width}x${height}"
            }
        }
    }


}
