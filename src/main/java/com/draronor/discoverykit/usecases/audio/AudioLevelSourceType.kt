/*
 * Separates the phone's own microphone from an external SMARTMIKE source.
 */
package com.draronor.discoverykit.usecases.audio

enum class AudioLevelSourceType {
    BUILD_IN,
    SMARTMIKE
}
