/*
 * An empty sealed base class for recording settings, declaring no members.
 */
package com.draronor.discoverykit.usecases.recordingSettings.domain.model

sealed class RecordingSetting {
}
