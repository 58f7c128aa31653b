/*
 * Boolean upload option stored under the mobile network preference; getSetting reads it with false
 * as the default.
 */
package com.draronor.discoverykit.usecases.recordingSettings.domain

import com.draronor.discoverykit.managers.PersonalDeviceManager

class UploadOptionMobileNetwork : RecordingOption<Boolean>() {
    override val preference get() = PersonalDeviceManager.PREFS_IRIS_MOBILE_NETWORK
}
