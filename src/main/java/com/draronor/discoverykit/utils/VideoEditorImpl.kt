/*
 * Drops the leading seconds of a video with FFmpegKit, copying the streams without re-encoding,
 * and reports success from the session's return code.
 */
package com.draronor.discoverykit.utils

import android.util.Log
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.ReturnCode
import java.io.File

internal class VideoEditorImpl : VideoEditor {
    companion object {
        const val TAG = "VideoEditorImpl"
    }

    override fun reduceTime(videoPath: String, seconds: Double, outputPath: String): Boolean {
        // A missing input returns false before FFmpeg runs.
        if (!File(videoPath).exists()) return false
        // Because -ss comes before -i, ffmpeg seeks the input, and -map 0 keeps every stream; with
        // stream copy the cut falls on a keyframe.
        val cropCommand = "-ss $seconds -i $videoPath -map 0 -c copy $outputPath"

        // execute runs synchronously and blocks until ffmpeg finishes.
        val session = FFmpegKit.execute(cropCommand)
        Log.d(TAG, cropCommand)

        return if (ReturnCode.isSuccess(session.returnCode)) {
            Log.d(TAG, "video cropped")
            true
        } else {
            Log.e(TAG, "Error cropping video: ${session.returnCode} ")
            false
        }
    }
}
