/*
 * Four start-button states, which RecordingView.showStatus receives for display.
 */
package com.draronor.discoverykit.usecases.recording.presentation.view

enum class StartButtonStatus {
    READY_TO_RECORD,
    USER_NO_SELECTED,
    RECORDING,
    PAIRING_SYNC
}
