/*
 * Singleton callback that takes a nullable Boolean; invoking it does nothing.
 */
package com.draronor.discoverykit.usecases.recording.presentation.view.activity

internal object CameraSettingsBooleanCallback : (Boolean?) -> Unit {

    override fun invoke(p1: Boolean?) {
    }
}
