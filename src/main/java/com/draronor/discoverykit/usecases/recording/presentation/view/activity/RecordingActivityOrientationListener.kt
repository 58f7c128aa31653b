/*
 * Orientation listener at normal sensor delay that passes every reading, in degrees or -1 for
 * unknown, to the activity's orientationChanged.
 */
package com.draronor.discoverykit.usecases.recording.presentation.view.activity

import android.hardware.SensorManager
import android.view.OrientationEventListener

class RecordingActivityOrientationListener(private val activity: RecordingActivity) :
    OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {

    override fun onOrientationChanged(orientation: Int) {
        activity.orientationChanged(orientation)
    }
}
