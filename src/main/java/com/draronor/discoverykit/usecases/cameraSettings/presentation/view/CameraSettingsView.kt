/*
 * Calls the presenter uses to drive the camera-settings screen.
 */
package com.draronor.discoverykit.usecases.cameraSettings.presentation.view

import com.draronor.discoverykit.usecases.cameraSettings.domain.model.Action

interface CameraSettingsView {

    fun showSettingOptions(options: List<Action>)

    fun showVideoPicker()

    fun showError(messageResourceId: Int)

}
