/*
 * Holds one row's display data for the audio list; volume and battery are Compose state, so
 * updating them redraws the row.
 */
package com.draronor.discoverykit.usecases.audio

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

data class AudioMic(
    val id: String,
    val name: String,
    val source: AudioLevelSource,
    val imageResource: Int,
    val state: AudioMic.State,
    val action: (() -> Unit)?,
    val textWithNoBarsResource: Int?,
) {
    enum class State {
        CONNECTED,
        DISCONNECTED,
        CONNECTED_NOT_RECORDING,
        SEARCHING,
        CONNECTED_SINGLE,
        CONNECTED_MULTIPLE,
        RECONNECTED
    }

    /**
     * Declared in the body, so excluded from equals, hashCode and copy; a copy starts again at
     * volume 0 and null battery.
     */
    var volume: Int by mutableStateOf(0)

    var battery: Int? by mutableStateOf(null)
}
