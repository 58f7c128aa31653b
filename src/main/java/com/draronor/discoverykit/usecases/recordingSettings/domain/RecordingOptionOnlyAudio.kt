/*
 * Boolean option stored under the audio-only preference; getSetting reads it with false as the
 * default.
 */
package com.draronor.discoverykit.usecases.recordingSettings.domain

import com.draronor.discoverykit.managers.PersonalDeviceManager

class RecordingOptionOnlyAudio : RecordingOption<Boolean>() {
    override val preference get() = PersonalDeviceManager.PREFS_IRIS_ONLY_AUDIO
}
