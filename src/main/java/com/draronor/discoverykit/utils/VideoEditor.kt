/*
 * Contract to cut seconds from a video into outputPath, reporting success.
 */
package com.draronor.discoverykit.utils

internal interface VideoEditor {
    fun reduceTime(videoPath: String, seconds: Double, outputPath: String): Boolean
}
