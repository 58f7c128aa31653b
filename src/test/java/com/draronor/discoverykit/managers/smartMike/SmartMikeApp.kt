package com.draronor.discoverykit.managers.smartMike

import androidx.test.core.app.ApplicationProvider
import com.draronor.discoverykit.StartProgram
import com.draronor.discoverykit.managers.PersonalDeviceManager
import com.draronor.discoverykit.usecases.recording.presentation.view.activity.RecordingActivity
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.solvifen.swiss.provide.SmartMikeRig

/**
 * Starts the app on a device whose first-run choice is made, with the remote dual-audio flag as
 * Firebase would hand it (set through the library's own defaults, as no Firebase server can be had).
 */
internal fun launchWithDualAudio(allowed: Boolean): RecordingActivity {
    val flag = Firebase.remoteConfig.setDefaultsAsync(mapOf(DualAudioSettings.dualAudioKey to allowed))
    SmartMikeRig.waitFor { flag.isComplete }
    PersonalDeviceManager(ApplicationProvider.getApplicationContext()).firstRunDone()
    return StartProgram.launch() as RecordingActivity
}
