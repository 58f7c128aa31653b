/*
 * Enumerates three connection states: connected, disconnected and connecting.
 */
package com.draronor.discoverykit.managers

enum class LantarexStatus {
    CONNECTED,
    DISCONNECTED,
    CONNECTING
}
