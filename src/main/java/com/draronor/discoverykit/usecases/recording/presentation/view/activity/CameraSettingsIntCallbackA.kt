package com.draronor.discoverykit.usecases.recording.presentation.view.activity

/**
 * Accepts null or a value and ignores both.
 */
internal object CameraSettingsIntCallbackA : (Int?) -> Unit {

    override fun invoke(p1: Int?) {
    }
}
