/*
 * Boolean option stored under the smart mike preference; getSetting reads it with true as the
 * default.
 */
package com.draronor.discoverykit.usecases.recordingSettings.domain

import com.draronor.discoverykit.managers.PersonalDeviceManager

class SmartMikeEnabled : RecordingOption<Boolean>() {
    override val preference get() = PersonalDeviceManager.PREFS_IRIS_SMARTMIKE
}
