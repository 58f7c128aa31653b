package com.draronor.discoverykit.usecases.audio

/**
 * Dual audio state.
 */
public enum class DualAudioState {

    /** Dual audio is disabled. */
    DISABLED,

    /** Dual audio is not connected. */
    DISCONNECTED,

    /** Dual audio is connected. */
    CONNECTED,

    /** Dual audio is restricted. */
    RESTRICTED
}
