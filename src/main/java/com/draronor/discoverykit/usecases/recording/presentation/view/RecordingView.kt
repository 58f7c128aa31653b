/*
 * Declares what a recording screen must offer: loading and alert dialogs, recording-state
 * callbacks, camera start and stop, upload and size text, pairing and banner display, and
 * orientation-sensor control. The alert methods take callbacks that run when the user confirms.
 */
package com.draronor.discoverykit.usecases.recording.presentation.view

import com.draronor.android_sdk.data.login.VideoQuality
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.usecases.recording.BannerData
import com.draronor.discoverykit.usecases.recording.presentation.presenter.RecordingPresenter

interface RecordingView {

    /**
     * text defaults to null, so a caller can show the loading state without a message.
     */
    fun loading(show: Boolean, text: String? = null)
    fun reloadCamera()
    fun enableRecordingButton(enable: Boolean)
    fun showTextCentered(show: Boolean, text: String)
    fun hideSettings(hide: Boolean)
    fun updateProgressVideo(video: IrisVideo)
    fun startedRecording()
    fun stoppedRecording()
    /**
     * onOk may be omitted, in which case the alert has no confirm action.
     */
    fun showAlert(title: String, message: String, onOk: (() -> Unit)? = null)
    /**
     * okButtonText defaults to null, while onOk is required.
     */
    fun showAlertCancelOption(title: String, message: String, okButtonText: String? = null, onOk: () -> Unit)
    fun showStatus(status: StartButtonStatus)
    fun showVideoSize(show: String)
    fun showUploadText(text: String, uploadCount: Int, isOffline: Boolean)
    fun startCamera()
    fun stopRecording()
    fun startRecording()
    fun showSelectUserDialog()
    fun showCameraSettings()
    /**
     * reflection is nullable, so the icon can be refreshed from the pairing state alone.
     */
    fun refreshPairingIcon(reflection: IrisReflection?, pairingState: RecordingPresenter.PairingState)
    fun showAmplitude(amplitude: Int)
    fun resolutionSelectedFromPaired(videoQuality: VideoQuality)
    fun showAnonymisedMode(isAnonymised: Boolean)
    fun showHideBanner(show: Boolean, bannerData: BannerData? = null)
    fun enableOrientationSensor(enable: Boolean)
    fun fadeoutRecordingScreen()
    fun restoreViews()
}
