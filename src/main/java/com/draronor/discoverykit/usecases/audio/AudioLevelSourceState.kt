/*
 * Connection states an audio level source can report to the screen.
 */
package com.draronor.discoverykit.usecases.audio

enum class AudioLevelSourceState {
    CONNECTED,
    DISCONNECTED,
    SEARCHING
}
