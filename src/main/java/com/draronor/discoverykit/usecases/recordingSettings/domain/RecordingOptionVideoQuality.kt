/*
 * Recording option whose value is a Size, stored under the video resolution preference key.
 */
package com.draronor.discoverykit.usecases.recordingSettings.domain

import android.util.Size
import com.draronor.discoverykit.managers.PersonalDeviceManager

class RecordingOptionVideoQuality : RecordingOption<Size>() {
    override val preference get() = PersonalDeviceManager.PREFS_IRIS_VIDEO_RES
}
