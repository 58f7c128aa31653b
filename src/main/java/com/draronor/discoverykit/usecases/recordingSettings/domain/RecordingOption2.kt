/*
 * Enum naming two recording options: the front camera and the screen fade.
 */
package com.draronor.discoverykit.usecases.recordingSettings.domain

enum class RecordingOption2 {
    FRONT_CAMERA, FADE_SCREEN,
}
