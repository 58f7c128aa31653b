/*
 * Reads a Recorder.Builder's private mMediaSpecBuilder field by reflection, returning null after
 * printing the stack trace when the field is missing or inaccessible.
 */
@file:JvmName("MediaMovieRecorderKt")

package com.draronor.discoverykit.usecases.recording

import androidx.camera.video.MediaSpec
import androidx.camera.video.Recorder

fun Recorder.Builder.mediaSpecsBuilder(): MediaSpec.Builder? {
    try {
        val mediaSpecBuilderMethod = this::class.java.getDeclaredField("mMediaSpecBuilder")
        mediaSpecBuilderMethod.isAccessible = true
        return mediaSpecBuilderMethod.get(this) as MediaSpec.Builder
    } catch (e: NoSuchFieldException) {
        e.printStackTrace()
    } catch (e: IllegalAccessException) {
        e.printStackTrace()
    }
    return null
}
