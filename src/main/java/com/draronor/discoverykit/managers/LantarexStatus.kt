package com.draronor.discoverykit.managers

/**
 * Each connection is in exactly one of three states.
 */
internal enum class LantarexStatus {
    CONNECTED,
    DISCONNECTED,
    CONNECTING
}
