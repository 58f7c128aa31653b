/*
 * Adapts the built-in microphone, metered either by a MovieRecorder or by an AudioMeter, to the
 * AudioLevelSource interface, so callers can treat it like any other level source. Both adapters
 * share a fixed id and the BUILD_IN type, report CONNECTED and recording at all times, and take
 * their display name from the app-wide bluetooth helper. They differ only in where currentLevel
 * reads its amplitude.
 */
@file:JvmName("AudioLevelSourceKt")

package com.draronor.discoverykit.usecases.audio

import com.draronor.discoverykit.application.DraroNorApplication
import com.draronor.discoverykit.usecases.recording.AudioMeter
import com.draronor.discoverykit.usecases.recording.MovieRecorder

fun MovieRecorder.audioLevelSource(): AudioLevelSource {
    return object : AudioLevelSource {
        override val id: String = "built_in_mic"

        /**
         * The name is evaluated on every read. While audio is routed over headset SCO, the
         * Bluetooth device name is shown, falling back to Built-in mic when that name is null.
         */
        override val name: String
            get() = if (DraroNorApplication.instance.bluetoothHelper.isOnHeadsetSco()) {
                DraroNorApplication.instance.bluetoothHelper.bluetoothDeviceName() ?: "Built-in mic"
            } else {
                "Built-in mic"
            }

        // The built-in mic is always connected; writes are ignored.
        override var state: AudioLevelSourceState
            get() = AudioLevelSourceState.CONNECTED
            set(value) {}

        override val type: AudioLevelSourceType = AudioLevelSourceType.BUILD_IN

        // The built-in mic always records; writes are ignored.
        override var isRecording: Boolean
            get() = true
            set(value) {}

        /**
         * A null amplitude value maps to level 0.
         */
        override fun currentLevel(): Int =
            this@audioLevelSource.audioAmplitude().value ?: 0
    }
}

fun AudioMeter.audioLevelSource(): AudioLevelSource {
    return object : AudioLevelSource {
        override val id: String = "built_in_mic"

        override val name: String
            get() = if (DraroNorApplication.instance.bluetoothHelper.isOnHeadsetSco()) {
                DraroNorApplication.instance.bluetoothHelper.bluetoothDeviceName() ?: "Built-in mic"
            } else {
                "Built-in mic"
            }

        // The built-in mic is always connected; writes are ignored.
        override var state: AudioLevelSourceState
            get() = AudioLevelSourceState.CONNECTED
            set(value) {}

        override val type: AudioLevelSourceType = AudioLevelSourceType.BUILD_IN

        // The built-in mic always records; writes are ignored.
        override var isRecording: Boolean
            get() = true
            set(value) {}

        override fun currentLevel(): Int = this@audioLevelSource.getAmplitude()
    }
}
