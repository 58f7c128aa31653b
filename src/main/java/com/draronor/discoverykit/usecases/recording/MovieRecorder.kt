package com.draronor.discoverykit.usecases.recording

import android.util.Size
import androidx.lifecycle.LiveData
import com.draronor.android_sdk.data.login.VideoQuality
import com.draronor.discoverykit.data.common.GainData

/**
 * Interface that defines the important methods that need to be overwritten
 * @see release to release
 * @see releaseAll to release all resources
 * @see startRecording  to start recording
 * @see stopRecording to stop recording
 * @see autoFocus to set to autofocus
 */

interface MovieRecorder {

    /**
     * Variable for listening to different state changes
     */
    val listener: MovieRecorderListener?

    /**
     * Quality of the outputs
     */
    val quality: VideoQuality?

    /**
     * Rate of the outputs
     */
    val bitRate: Int

    /**
     * Set to true if front camera should be taken
     */
    var isFrontCamera: Boolean

    /**
     * Number of connected cameras using API
     */
    val numCamerasAvailable: Int

    /**
     * Method to release all the resources in case something happens
     */
    fun releaseAll()

    /**
     * Method to release resources
     */
    fun release()

    /**
     * Function that sets up the recording with given quality and potentially front camera
     */
    fun setup(quality: VideoQuality, frontCamera: Boolean)

    /**
     * Function that starts the recording to a given String [fileUrl]
     */
    fun startRecording(fileUrl: String)

    /**
     * Function that stops the recording and starts releasing the resources
     */
    fun stopRecording()

    /**
     * Function to set the quality to a new resolution
     */
    fun setQuality(quality: VideoQuality)

    /**
     * Function to switch the preview between FitCenter and FillCenter scaling
     */
    fun setActualCameraPreview(actualPreview: Boolean)

    /**
     * Function to turn on and off anon mode
     */
    fun setAnonMode(anonMode: Boolean)

    /**
     * LiveData for getting Amplitude
     */
    fun audioAmplitude(): LiveData<Int>

    /**
     * Audio gain currently applied, if any
     */
    val audioGain: Float?

    /**
     * Function to enable Auto Focus on the Camera if it is not set correctly
     */
    fun autoFocus()

    /**
     * Function which can be called to apply different gainData
     */
    fun applyGain(gainData: GainData)

    /**
     * Variable containing the max file size that should be recorded
     */
    var fileSize: Size?
}
