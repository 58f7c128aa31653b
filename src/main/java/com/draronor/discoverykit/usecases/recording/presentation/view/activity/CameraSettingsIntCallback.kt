/*
 * Singleton callback that takes a nullable Int; invoking it does nothing.
 */
package com.draronor.discoverykit.usecases.recording.presentation.view.activity

internal object CameraSettingsIntCallback : (Int?) -> Unit {

    override fun invoke(p1: Int?) {
    }
}
