/*
 * Status label states for a pairing row: none, connected or connecting.
 */
package com.draronor.discoverykit.usecases.pairing

enum class PairingItemViewState {
    NO_CONNECTED,
    CONNECTED,
    CONNECTING,
}
